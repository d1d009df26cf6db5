/*
 * Lists what the checkout view model can ask of its screen: loading and content visibility,
 * errors, messages, warnings, a login prompt, and the display of each answer type.
 * CheckoutActivity implements each method by writing to one of its views, and there hideErrors and
 * dismissError both hide the same error view.
 */
package com.quavebex.dominos.ui.main.checkout

import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.basket.CreatedOrder
import com.quavebex.dominos.io.models.basket.UpSellCheckOutResponse
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.profile.ProfileDetail

interface CheckoutView {
    fun showLoading()
    fun hideLoading()
    fun showContent()
    fun showError(message: String)
    fun hideErrors()
    fun dismissError()
    fun showMessage(message: String)
    fun showWarning(message: String)
    fun showLoginRequired()
    fun showProfileDetail(detail: ProfileDetail)
    fun onProfileUpdated()
    fun onBasketCalculated(response: CalculatedResponse)
    fun onOrderCreated(order: CreatedOrder)
    fun onCouponApplied()
    fun showInvoices(invoices: List<String>)
    fun showNoInvoices()
    fun showMenu(menu: Menu)
    fun showConsent(response: ConsentResponse)
    fun showUpSell(response: UpSellCheckOutResponse)
}
