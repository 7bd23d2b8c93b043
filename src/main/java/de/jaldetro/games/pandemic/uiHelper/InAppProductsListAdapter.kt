/*
 * Shows the in-app shop products as cards in a RecyclerView. The product list is read from the
 * provider on every call, both for the count and when a card is bound. Binding fills the card from
 * the product at that position, then hands the card to the application's in-app purchase object.
 */
package de.jaldetro.games.pandemic.uiHelper

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.core.PandemicApplication
import de.jaldetro.games.pandemic.uiHelper.interfaces.IGameShopProductsProvider

/**
 * Class takes care of the products list for the in-app purchases
 *
 */
class InAppProductsListAdapter(
    private val productsProvider: IGameShopProductsProvider, val activity: Activity
) : RecyclerView.Adapter<InAppProductsListAdapter.InAppProductsViewHolder>() {

    /**
     * The layout is inflated with attachToRoot false because RecyclerView attaches the view
     * itself. The cast only holds if the layout's root is a CardView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InAppProductsViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.game_shop_item, parent, false
        ) as CardView
        return InAppProductsViewHolder(v)
    }

    override fun onBindViewHolder(holder: InAppProductsViewHolder, position: Int) {
        // The list is fetched again on each bind rather than cached, so the card reflects the
        // provider's current purchased flag.
        val gameShopProductList = productsProvider.getProducts()

        holder.virusItemView.findViewById<ImageView>(R.id.itemImage)
            .setBackgroundResource(gameShopProductList[position].image)
        holder.virusItemView.findViewById<ImageView>(R.id.itemImage).contentDescription =
            gameShopProductList[position].title

        holder.virusItemView.findViewById<TextView>(R.id.itemTitle).text =
            gameShopProductList[position].title
        holder.virusItemView.findViewById<TextView>(R.id.itemDescription).text =
            gameShopProductList[position].description
        holder.virusItemView.findViewById<TextView>(R.id.itemPrice).text =
            gameShopProductList[position].price
        // A purchased product shows ic_purchased and any other product shows ic_dollar.
        holder.virusItemView.findViewById<ImageView>(R.id.itemStatus).setBackgroundResource(
            if (gameShopProductList[position].purchased) R.drawable.ic_purchased else R.drawable.ic_dollar
        )

        // After logging, the card and its productID go to setPurchaseView. The !! throws if
        // inAppPurchases is null.
        Log.i(
            "SX_DEBUG",
            "Card data changed. For item " + gameShopProductList[position].productID
                    + " purchased is " + gameShopProductList[position].purchased + "."
        )

        (activity.application as PandemicApplication).inAppPurchases!!.setPurchaseView(
            gameShopProductList[position].productID, holder.virusItemView, activity
        )
    }

    /**
     * This is the same provider list that onBindViewHolder indexes by position.
     */
    override fun getItemCount(): Int {
        return productsProvider.getProducts().size
    }

    class InAppProductsViewHolder(val virusItemView: CardView) :
        RecyclerView.ViewHolder(virusItemView)

}
