/*
 * Hosts the checkout screen. It builds CheckoutViewModel in a ViewModelStore of its own, attaches
 * itself as the view and registers the view model's observers on the repositories' status and
 * response LiveData. The CheckoutView methods write only to views of activity_checkout: text
 * views, a progress view and an error view switched between VISIBLE and GONE, and an alert dialog
 * for warnings.
 */
package com.quavebex.dominos.ui.main.checkout

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.basket.CreatedOrder
import com.quavebex.dominos.io.models.basket.UpSellCheckOutResponse
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.profile.ProfileDetail
import com.quavebex.dominos.io.repositories.adyen.cards.AdyenCardsRepository
import com.quavebex.dominos.io.repositories.basket.BasketRepository
import com.quavebex.dominos.io.repositories.dsk.DskRepository
import com.quavebex.dominos.io.repositories.invoices.InvoicesRepository
import com.quavebex.dominos.io.repositories.jcc.JccRepository
import com.quavebex.dominos.io.repositories.libra.LibraRepository
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.menu.MenuRepository
import com.quavebex.dominos.io.repositories.mypos.MyPosRepository
import com.quavebex.dominos.io.repositories.profile.card.EveryPayCardsRepository
import com.quavebex.dominos.io.repositories.profile.consent.ConsentRepository
import com.quavebex.dominos.io.repositories.profile.coupon.CouponRepository
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailRepository
import com.quavebex.dominos.io.repositories.sbis.SbisRepository
import com.quavebex.dominos.io.repositories.tracker.TrackerRepository

/** The launcher: the checkout screen, which joins CheckoutViewModel to its repositories. */
class CheckoutActivity : Activity(), CheckoutView {
    /**
     * A plain Activity is no ViewModelStoreOwner, so this store alone decides how long the view
     * model lives.
     */
    private val store = ViewModelStore()
    /**
     * Set in onCreate; its public getter is how the tests drive the jobs.
     */
    lateinit var viewModel: CheckoutViewModel
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)
        // The factory runs when the view model is first requested from this store. The arguments
        // are positional and must follow CheckoutViewModel's constructor order. Eight of these
        // repositories extend Repository, and each starts a background thread when it is
        // constructed. applicationContext is passed, so requests are not given this activity.
        viewModel = ViewModelProvider(store, viewModelFactory {
            initializer {
                CheckoutViewModel(
                    applicationContext, BasketRepository(), AuthRepository(), ProfileDetailRepository(),
                    CouponRepository(), AdyenCardsRepository(), EveryPayCardsRepository(), SbisRepository(),
                    InvoicesRepository(), ConsentRepository(), LibraRepository(), JccRepository(), MyPosRepository(),
                    DskRepository(), MenuRepository(), TrackerRepository()
                )
            }
        })[CheckoutViewModel::class.java]
        viewModel.run {
            // The view model keeps this activity only through a weak reference.
            attach(this@CheckoutActivity)
            // observeForever is used because a plain Activity is no LifecycleOwner, so these
            // observers get updates whether or not the screen is visible.
            getProfileDetailHandle().response.observeForever(getProfileDetailState())
            getProfileDetailHandle().status.observeForever(getProfileUpdateState())
            getAuthHandle().response.observeForever(getAutoSignInState())
            getBasketStatusHandle().status.observeForever(getBasketStatusState())
            // Every BasketResponse set on this handle reaches both the basket observer and the
            // upsell observer.
            getBasketFetchHandle().response.observeForever(getBasketResponseState())
            getBasketFetchHandle().response.observeForever(getUpSellState())
            getCouponHandle().status.observeForever(getCouponStatusState())
            getCouponHandle().response.observeForever(getCouponState())
            getCardsHandle().status.observeForever(getCardState())
            // Likewise, each card answer reaches both the payment-methods observer and the PayPal
            // observer.
            getCardsHandle().response.observeForever(getPaymentMethodsState())
            getCardsHandle().response.observeForever(getPayPalState())
            getInvoicesHandle().status.observeForever(getInvoicesStatusState())
            getInvoicesHandle().response.observeForever(getInvoicesState())
            getConsentHandle().response.observeForever(getConsentState())
            getMenuHandle().status.observeForever(getMenuStatusState())
            getMenuHandle().response.observeForever(getMenuState())
            fetchProfileDetail()
        }
    }

    override fun onDestroy() {
        // Clearing the store calls the view model's onCleared, and it does so before
        // super.onDestroy.
        store.clear()
        super.onDestroy()
    }

    private fun text(id: Int, text: CharSequence) {
        // The !! turns a layout without this id into an immediate NullPointerException.
        findViewById<TextView>(id)!!.text = text
    }

    private fun show(id: Int, visible: Boolean) {
        // GONE rather than INVISIBLE, so hidden views take no layout space; the tests count only
        // VISIBLE as shown.
        findViewById<View>(id)!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showLoading() = show(R.id.progress, true)
    override fun hideLoading() = show(R.id.progress, false)
    override fun showContent() = show(R.id.content, true)

    override fun showError(message: String) {
        text(R.id.error, message)
        show(R.id.error, true)
    }

    override fun hideErrors() = show(R.id.error, false)
    override fun dismissError() = show(R.id.error, false)
    override fun showMessage(message: String) = text(R.id.message, message)

    /**
     * The OK button has no listener, so it only closes the dialog.
     */
    override fun showWarning(message: String) {
        AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    override fun showLoginRequired() = showMessage(getString(R.string.login_required))
    override fun showProfileDetail(detail: ProfileDetail) = text(R.id.profile, detail.firstName)
    override fun onProfileUpdated() = showMessage(getString(R.string.profile_updated))
    override fun onCouponApplied() = showMessage(getString(R.string.coupon_applied))
    /**
     * The order id is the format argument, and the tests read it back as the second word of the
     * message.
     */
    override fun onOrderCreated(order: CreatedOrder) = showMessage(getString(R.string.order_created, order.orderId))

    /**
     * Entries keep the order of the server's items array. For MARG 2 and COLA 1 with total 2050,
     * this gives "MARG x2, COLA x1; total 2050".
     */
    override fun onBasketCalculated(response: CalculatedResponse) =
        text(R.id.basket, response.items.entries.joinToString { "${it.key} x${it.value}" } + "; total ${response.total}")

    override fun showInvoices(invoices: List<String>) = text(R.id.invoices, invoices.joinToString())
    override fun showNoInvoices() = text(R.id.invoices, getString(R.string.no_invoices))
    override fun showMenu(menu: Menu) = text(R.id.menu, menu.items.joinToString())
    /**
     * When the answer has no options key, options is null and is shown as an empty string.
     */
    override fun showConsent(response: ConsentResponse) = text(R.id.consent, response.options.orEmpty().joinToString())
    override fun showUpSell(response: UpSellCheckOutResponse) = text(R.id.upsell, response.items.joinToString())
}
