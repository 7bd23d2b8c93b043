/*
 * Fixed choices of starting money, exposed as strings for a picker.
 */
package de.jaldetro.games.pandemic.uiHelper

enum class InitialMoney(val index: Int) {
    INITIAL_0(0),
    INITIAL_5000(5000),
    INITIAL_10000(10000),
    INITIAL_25000(25000),
    INITIAL_50000(50000),
    INITIAL_75000(75000),
    INITIAL_100000(100000),
    INITIAL_150000(150000),
    INITIAL_200000(200000),
    INITIAL_250000(250000);

    companion object {
        fun list(): List<String> {
            val list = emptyList<String>().toMutableList()
            for (element in values()) {
                // The index holds the amount itself, so the list comes out as "0", "5000" …
                // "250000", in declaration order.
                list.add(element.index.toString())
            }
            return list
        }
    }
}
