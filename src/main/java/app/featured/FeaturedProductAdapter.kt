/*
 * Drives an endlessly scrolling carousel of product cards: while the list is non-empty the adapter
 * reports Int.MAX_VALUE items and maps each position back onto the products by modulo. One set of
 * card animations, built once in init, is shared by every card; the resting pair is started on
 * each new or recycled view and cancelled when the adapter leaves its RecyclerView. Binding sets
 * the product on the data binding and loads the cover with Glide, and CoverLoadListener reveals
 * the card face and lock badge once the image arrives. A tap plays the shared tap animation and
 * reports the card to the OnCardSelectedListener only when it ends, and new lists arrive through
 * onChanged as an Observer.
 */
package app.featured

import agi.app.R
import agi.app.purchase.ProductState
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PurchaseScreenBinding
import app.util2.LoggerHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class FeaturedProductAdapter(context: Context?, products: List<ProductState>?)
    : RecyclerView.Adapter<FeaturedProductAdapter.FeaturedViewHolder>(), Observer<List<ProductState>> {

    private val zoomInAnimation: CardRotateAnimation
    private val tapAnimation: CardFlipAnimation
    private val openCardAnimation: CardFlipAnimation
    private val closeCardAnimation: CardFlipAnimation
    private var products: List<ProductState>? = products
    private var cardCorner = 0F
    private var screenWidth = 0
    private var cardWidth = 0
    private var listener: OnCardSelectedListener? = null
    private var headerBinding: PurchaseScreenBinding? = null

    /**
     * Puts a recycled view back in the resting pose, cover zoomed and face closed, before it is
     * bound again.
     */
    override fun onViewRecycled(holder: FeaturedViewHolder) {
        super.onViewRecycled(holder)
        holder.binding.featuredCardCover.startAnimation(zoomInAnimation)
        holder.binding.featuredCardInner.startAnimation(closeCardAnimation)
    }

    init {
        cardCorner = context?.resources?.getDimension(R.dimen.featured_product_corner_radius) ?: 0F

        val displayMetrics = DisplayMetrics()
        var wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
        // Cards take 70% of the screen width, e.g. 1080 px gives 756 px.
        cardWidth = (screenWidth * .7).toInt()


        zoomInAnimation = CardRotateAnimation(-2f, cardCorner, .92f)
        zoomInAnimation.fillAfter = true
        zoomInAnimation.fillBefore = true
        // A 1 ms duration with fillBefore and fillAfter applies the rotation at once and holds it,
        // giving the resting pose.
        zoomInAnimation.duration = 1


        tapAnimation = CardFlipAnimation(-2f, 0f, cardCorner, 0f, 0.92f)
        tapAnimation.duration = 250
        tapAnimation.fillAfter = true

        openCardAnimation = CardFlipAnimation(0f, -2f, 0f, cardCorner, 0.92f)
        openCardAnimation.fillAfter = true
        openCardAnimation.fillBefore = true
        openCardAnimation.duration = 250


        closeCardAnimation = CardFlipAnimation(0f, 0f, cardCorner, 0f, 0.92f)
        closeCardAnimation.fillAfter = true
        closeCardAnimation.fillBefore = true
    }

    /**
     * Wraps the position onto the list, e.g. 3 products and position 7 give index 1; the list must
     * be non-empty, as size 0 would divide by zero, and getItemCount reports no items in that
     * case.
     */
    fun getItem(position: Int): ProductState? {

        val index = position % (products?.size ?: 0)
        return products?.get(index)
    }

    override fun onBindViewHolder(holder: FeaturedViewHolder, position: Int) {

        val item = getItem(position)

        holder.binding.productState = item



        Glide.with(holder.binding.featuredCardCover.context)
                .load(item?.imageUrl)
                .listener(CoverLoadListener(item, holder))
                .into(holder.binding.featuredCardCover)

        // Every card is forced to cardWidth; when the root has no layout params the width is left
        // unset.
        val layoutParams = holder.binding.root.layoutParams
        layoutParams?.width = cardWidth

        headerBinding?.root?.layoutParams = layoutParams
        // Applies the new productState to the views now rather than on the next frame, so the card
        // shows the right product before it is drawn.
        holder.binding.executePendingBindings()
    }

    override fun onChanged(list: List<ProductState>?) {
        // A null list becomes empty. A full refresh is needed because the item count does not
        // track the list size.
        this.products = list ?: ArrayList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeaturedViewHolder {
        val binding = DataBindingUtil.inflate<PurchaseScreenBinding>(LayoutInflater.from(parent.context), R.layout.purchase_screen, parent, false)
        binding.featuredCardCover.startAnimation(zoomInAnimation)
        binding.featuredCardInner.startAnimation(closeCardAnimation)
        // The holder keeps openCardAnimation so a listener can start it through
        // startOpenAnimation.
        var holder = FeaturedViewHolder(binding, openCardAnimation)
                holder.itemView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // The listener is set on each click because tapAnimation is one object
                        // shared by every card.
                        tapAnimation.setAnimationListener(object : Animation.AnimationListener{
                            override fun onAnimationRepeat(animation: Animation?) {
                            }
                            override fun onAnimationEnd(animation: Animation?) {
                                // Fires only after the 250 ms tap animation ends; nothing happens
                                // if no listener has been set.
                                listener?.onCardSelected(holder)
                            }
                            override fun onAnimationStart(animation: Animation?) {
                            }
                        })
                        binding.featuredCardCover.startAnimation(tapAnimation)
                    }
                })


        return  holder
    }


    fun setListener(listener: OnCardSelectedListener) {
        this.listener = listener
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        zoomInAnimation.cancel()
        closeCardAnimation.cancel()
    }

    interface OnCardSelectedListener {
        fun onCardSelected(holder: FeaturedViewHolder)
    }

    // Endless carousel: positions wrap around the product list in getItem
    override fun getItemCount(): Int {
        return if (products.isNullOrEmpty()) 0 else Integer.MAX_VALUE
    }

    class FeaturedViewHolder(val binding: PurchaseScreenBinding, val openCardAnimation: Animation) : RecyclerView.ViewHolder(binding.root) {
        fun startOpenAnimation() {
            binding.featuredCardCover.startAnimation(openCardAnimation)
        }
    }


    class CoverLoadListener(val state: ProductState?, val holder: FeaturedViewHolder) : RequestListener<Drawable> {
        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {

            holder.binding.featuredCardInner.visibility = View.VISIBLE
            holder.binding.progressLoader.visibility = View.GONE
            // A null state also shows the lock, since null matches neither FREE nor UNLOCKED.
            val showLock = state?.state != ProductState.State.FREE && state?.state != ProductState.State.UNLOCKED
            holder.binding.featuredPackLock.visibility = if (showLock) View.VISIBLE else View.GONE
            // Returning false lets Glide still put the drawable into the cover view.
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            LoggerHolder.getLogger().error("Image load failed for ${state?.imageUrl}")
            // On failure the face stays hidden and the loader keeps its visibility; returning
            // false leaves Glide's own failure handling in place.
            return false
        }
    }
}
