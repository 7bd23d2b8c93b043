/*
 * Shows the in-app products as a horizontal list, sorted by descending index, over a background
 * chosen from the purchase state. onCreate refreshes the purchase data, builds the sorted product
 * list and then creates the adapter, which reads that list back through getProducts. While the
 * activity is resumed, a listener is registered so that a purchase change rebuilds the list and
 * tells the adapter to redraw.
 */
package de.jaldetro.games.pandemic.ui

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.InAppPurchaseProductModel
import de.jaldetro.games.pandemic.uiHelper.GlobalActivityBase
import de.jaldetro.games.pandemic.uiHelper.InAppProductsListAdapter
import de.jaldetro.games.pandemic.uiHelper.interfaces.IGameShopProductsProvider
import de.jaldetro.games.pandemic.uiHelper.interfaces.IPurchasesListener

class GameShopActivity : GlobalActivityBase(), IGameShopProductsProvider {

    private var products: List<InAppPurchaseProductModel>? = null

    private var viewAdapter: InAppProductsListAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_game_shop)

        getInAppPurchases().refreshData()

        val backgroundImage: ImageView = findViewById(R.id.imageView)
        backgroundImage.setImageResource(UiGlobals.getBackground(getInAppPurchases()))

        initializeProducts()

        initializeRecyclerView()
    }

    override fun onResume() {
        super.onResume()

        getInAppPurchases().setPurchaseListener(purchaseListener)
    }

    override fun onPause() {
        super.onPause()

        // Clearing the listener in onPause means purchase changes only refresh the list while this
        // screen is in the foreground.
        getInAppPurchases().setPurchaseListener(null)
    }

    private fun initializeProducts() {
        // For example, products with index 1, 3 and 2 are listed as 3, 2, 1.
        products = getInAppPurchases().getProducts().sortedByDescending { it.index }
        Log.i("GameShopActivity", "[initializeProducts] products: $products")
    }

    private fun initializeRecyclerView() {
        val viewManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        viewAdapter = InAppProductsListAdapter(this, this)

        findViewById<RecyclerView>(R.id.productsList).apply {
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
        }
    }

    private val purchaseListener = object : IPurchasesListener {
        override fun changed() {
            refreshData()
        }
    }

    private fun refreshData() {
        Log.i("GameShopActivity", "Refreshing the data.")
        initializeProducts()
        viewAdapter?.notifyDataSetChanged()
    }

    /**
     * products is non-null only after initializeProducts, which onCreate calls before the adapter
     * is created.
     */
    override fun getProducts(): List<InAppPurchaseProductModel> = products!!
}
