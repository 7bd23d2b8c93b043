/*
 * Parses and compares dotted major.minor.patch version numbers. The string constructor fills one
 * to three numeric parts and leaves the missing ones at 0, reporting malformed input as
 * VersionException. isGreater compares part by part and isGreaterOrEquals combines it with
 * isEqual.
 */
package de.jaldetro.games.pandemic.utility

class Version(var major : Int = 0, var minor : Int = 0, var patch : Int = 0) {
    constructor(versionString: String) : this() {
        // Missing trailing parts keep their default of 0, so "2.1" becomes 2.1.0.
        val parts = versionString.split('.')

        try {
            when (parts.size) {
                0 -> throw VersionException("No version parts!")
                1 -> major = parts[0].toInt()
                2 -> {
                    major = parts[0].toInt()
                    minor = parts[1].toInt()
                }
                3 -> {
                    major = parts[0].toInt()
                    minor = parts[1].toInt()
                    patch = parts[2].toInt()
                }
                else -> throw VersionException("Too many version parts: ${parts.size}")
            }
        } catch (e: NumberFormatException) {
            // Non-numeric parts, including empty ones from "" or "1..2", are reported as
            // VersionException.
            throw VersionException("Bad version part: ${e.message}")
        }
    }

    override fun toString(): String {
        return String.format("%d.%d.%d", major, minor, patch)
    }

    fun isEqual(rhs: Version): Boolean {
        return (major == rhs.major && minor == rhs.minor && patch == rhs.patch)
    }

    /**
     * The first differing part decides: 1.2.0 against 1.1.9 returns true at minor, without looking
     * at patch.
     */
    fun isGreater(rhs: Version): Boolean {
        if (major > rhs.major) return true
        if (major == rhs.major) {
            if (minor > rhs.minor) return true
            if (minor == rhs.minor) {
                if (patch > rhs.patch) return true
            }
        }
        return false
    }

    fun isGreaterOrEquals(rhs: Version): Boolean {
        return (isEqual(rhs) || isGreater(rhs))
    }
}
