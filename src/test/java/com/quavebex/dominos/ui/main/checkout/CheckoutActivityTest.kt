/*
 * Drives CheckoutActivity under Robolectric against a ShopServer that is started once for the
 * class, calling the view model's jobs and reading back the views. Requests run on the
 * repositories' real background threads, so await alternates idling the main looper, where answers
 * are posted, with short sleeps. The rules region mostly sets status or response LiveData directly
 * to check how single answers and failures are shown.
 */
package com.quavebex.dominos.ui.main.checkout

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.basket.CreatedOrder
import com.quavebex.dominos.io.models.basket.InvoiceResponse
import com.quavebex.dominos.io.models.basket.UpSellCheckOutResponse
import com.quavebex.dominos.io.models.everyPay.EveryPayPayPalResponse
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.profile.EveryPayPaymentMethodsResponse
import com.quavebex.dominos.io.models.profile.ProfileAddCardResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import com.quavebex.dominos.io.repositories.basket.AddBasketRequest
import com.quavebex.dominos.io.repositories.basket.CalculateBasketRequest
import errors.HttpException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import resource.ResultStatus
import resource.ResultWrapper
import stubs.ShopServer
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class CheckoutActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = ShopServer.start()
    }

    /**
     * setup runs onCreate, so the observers are attached and the first profile fetch is under way
     * before each test starts.
     */
    private val controller = Robolectric.buildActivity(CheckoutActivity::class.java).setup()
    private val activity = controller.get()
    private val vm = activity.viewModel
    /**
     * These are the same preferences that Api.session opens, so a credential or token written here
     * is what later requests use.
     */
    private val session = activity.getSharedPreferences("session", Context.MODE_PRIVATE)

    private fun view(id: Int) = activity.findViewById<TextView>(id)!!
    private fun text(id: Int) = view(id).text.toString()
    private fun shown(id: Int) = activity.findViewById<View>(id)!!.visibility == View.VISIBLE
    /**
     * Runs the tasks posted to the main looper, which is where Repository delivers status and
     * response.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper while the background calls finish, until [check] holds. */
    private fun await(check: () -> Boolean) {
        // 500 rounds of about 10 ms give the server roughly five seconds before the test fails.
        repeat(500) {
            idle()
            if (check()) return
            Thread.sleep(10)
        }
        fail("not shown")
    }

    private fun awaitText(id: Int, expected: String) = await { text(id) == expected }

    /**
     * Stores a credential, runs an auth action that does nothing, and waits for AuthRepository to
     * save the token it gets back.
     */
    private fun signIn(credential: String) {
        // commit writes synchronously, so the credential is in place before the background thread
        // reads it.
        session.edit().putString("credential", credential).commit()
        vm.runAuthAction { }
        await { session.contains("token") }
    }

    // region jobs
    @Test
    fun profileDetailShowsTheSignedInUser() {
        signIn("anna")
        vm.fetchProfileDetail()
        // The test expects the credential to come back as the first name.
        awaitText(R.id.profile, "anna")
    }

    @Test
    fun profileUpdateIsConfirmedAndKept() {
        signIn("ben")
        vm.updateProfileDetail(ProfileDetailUpdateRequest("Benny"))
        awaitText(R.id.message, "Profile updated.")
        vm.fetchProfileDetail()
        // Reading the profile again shows the stored name, because the update answer carries none.
        awaitText(R.id.profile, "Benny")
        vm.updateProfileDetail(ProfileDetailUpdateRequest(""))
        // An empty name is refused, and the server's message is expected in the error view.
        await { shown(R.id.error) && text(R.id.error) == "First name is required" }
    }

    @Test
    fun calculateBasketShowsThePricedTotal() {
        vm.calculateBasket(Basket(mapOf("MARG" to 2, "COLA" to 1)))
        // Other tests price MARG at 900 and COLA at 250, so 2 × 900 + 250 = 2050.
        awaitText(R.id.basket, "MARG x2, COLA x1; total 2050")
    }

    @Test
    fun addToBasketShowsTheHeldBasket() {
        vm.addToBasket(Basket(mapOf("PEPP" to 2)))
        await { text(R.id.basket).contains("PEPP x2") }
    }

    @Test
    fun removeFromBasketLowersTheHeldQuantity() {
        vm.addToBasket(Basket(mapOf("VEGI" to 3)))
        await { text(R.id.basket).contains("VEGI x3") }
        vm.removeFromBasket(Basket(mapOf("VEGI" to 1)))
        // The server keeps the basket between calls: 3 minus 1 leaves 2.
        await { text(R.id.basket).contains("VEGI x2") }
    }

    @Test
    fun placedOrderIsShownAndInvoiced() {
        signIn("cara")
        vm.createOrder(Basket(mapOf("MARG" to 1)))
        await { text(R.id.message).matches(Regex("Order ORD-\\d+ placed\\.")) }
        vm.fetchInvoices()
        // The second word of the message is the order id, and it should be the only invoice.
        awaitText(R.id.invoices, text(R.id.message).split(" ")[1])
    }

    @Test
    fun autoSignInRunsTheActionWithAFreshToken() {
        session.edit().putString("credential", "dan").commit()
        var ran = false
        // The action passed to runAuthAction is expected to run once the new token is saved.
        vm.runAuthAction { ran = true }
        await { ran }
        assertTrue(session.contains("token"))
    }

    @Test
    fun couponsAreApplied() {
        signIn("eve")
        vm.requestCoupons()
        awaitText(R.id.message, "Coupon applied.")
    }

    @Test
    fun newUserHasNoInvoices() {
        signIn("fay")
        vm.fetchInvoices()
        awaitText(R.id.invoices, "No invoices yet.")
    }

    @Test
    fun menuShowsTheStoreItemsAndClearsLoading() {
        vm.loadMenu("102", "delivery", "12:30")
        awaitText(R.id.menu, "Margherita, Cola")
        assertFalse(shown(R.id.progress))
    }

    @Test
    fun consentShowsTheCasesNotYetGiven() {
        signIn("gus")
        vm.updateConsent("sms")
        awaitText(R.id.consent, "email, terms")
    }

    @Test
    fun upSellOffersItemsNotInTheBasket() {
        vm.requestUpSell(Basket(mapOf("MARG" to 1, "COLA" to 1)))
        awaitText(R.id.upsell, "Pepperoni, Veggie")
    }

    @Test
    fun cardRequestsAskForLoginWhenSignedOut() {
        listOf(vm::fetchPaymentMethods, vm::addCard, vm::payWithPayPal).forEach { job ->
            activity.showMessage("")
            // Without signIn no token is sent. The message is cleared first so that each job's own
            // prompt is the one awaited.
            job()
            awaitText(R.id.message, "Please sign in to continue.")
        }
    }

    @Test
    fun loadingShowsWhileARequestRunsAndErrorsClearAfter() {
        // Store 999 makes the menu request fail, which leaves the error view shown.
        vm.loadMenu("999", "delivery", "12:30")
        await { shown(R.id.error) }
        vm.calculateBasket(Basket(mapOf("COLA" to 1)))
        // Progress shows at once, because execute sets LOADING on the calling thread before
        // posting the request.
        assertTrue(shown(R.id.progress))
        awaitText(R.id.basket, "COLA x1; total 250")
        // A successful answer is expected to hide both the progress view and the earlier error.
        assertFalse(shown(R.id.progress) || shown(R.id.error))
    }

    @Test
    fun leavingTheScreenCancelsTheRequests() {
        // Destroying the activity clears its ViewModelStore, so the view model is cleared before
        // loadMenu is called.
        controller.destroy()
        vm.loadMenu("101", "delivery", "12:30")
        Thread.sleep(300)
        idle()
        // 300 ms and a looper pass would let a live request finish, so the empty menu shows that
        // none did.
        assertEquals("", text(R.id.menu))
    }
    // endregion

    // region rules
    @Test
    fun expiredSessionSignsInAgainOrAsksForLogin() {
        // A token the server rejects, with no credential to sign in again, is expected to end in
        // the login prompt.
        session.edit().putString("token", "expired").commit()
        vm.calculateBasket(Basket(mapOf("MARG" to 1)))
        awaitText(R.id.message, "Please sign in to continue.")
        session.edit().putString("credential", "hal").commit()
        vm.calculateBasket(Basket(mapOf("MARG" to 1)))
        // Once a credential is stored, the same request is expected to end with the priced basket.
        awaitText(R.id.basket, "MARG x1; total 900")
    }

    @Test
    fun failuresShowTheServerMessageOrTheDefaultError() {
        vm.loadMenu("999", "delivery", "12:30")
        await { shown(R.id.error) && text(R.id.error) == "Store not found" }
        val request = CalculateBasketRequest(Basket(mapOf("MARG" to 1)))
        // Set directly on the main thread. An HttpException without a message makes
        // ErrorUtils.getErrorMessage return null, and the default error text is expected.
        vm.getBasketStatusHandle().status.value = ResultWrapper(ResultStatus.FAILED, request, HttpException(500, null))
        assertEquals(activity.getString(R.string.default_error), text(R.id.error))
    }

    @Test
    fun networkFailureClearsLoadingAndErrors() {
        activity.showError("old")
        activity.showMessage("old")
        val request = AddBasketRequest(Basket(mapOf("MARG" to 1)))
        vm.getBasketStatusHandle().status.value = ResultWrapper(ResultStatus.LOADING, request)
        // An IOException is what ErrorUtils.handleNetworkError accepts; the screen is expected to
        // clear progress, error and message.
        vm.getBasketStatusHandle().status.value = ResultWrapper(ResultStatus.FAILED, request, IOException())
        assertFalse(shown(R.id.progress) || shown(R.id.error))
        assertEquals("", text(R.id.message))
    }

    @Test
    fun manualLoginWinsAndAutoLoginAnswersAreNotShown() {
        // org.json accepts unquoted keys, so these strings parse to the two login flags.
        val both = JSONObject("{needsManualLogin: true, needsAutoLogin: true}")
        val auto = JSONObject("{needsAutoLogin: true}")
        vm.getBasketFetchHandle().response.value = CalculatedResponse(auto)
        vm.getBasketFetchHandle().response.value = UpSellCheckOutResponse(auto)
        vm.getInvoicesHandle().response.value = InvoiceResponse(auto)
        vm.getCardsHandle().response.value = EveryPayPaymentMethodsResponse(both)
        vm.getCardsHandle().response.value = ProfileAddCardResponse(both)
        vm.getCardsHandle().response.value = EveryPayPayPalResponse(both)
        // needsAutoLogin alone shows nothing, and the card answers show nothing even with
        // needsManualLogin.
        assertEquals("", text(R.id.basket) + text(R.id.upsell) + text(R.id.invoices) + text(R.id.message))
        listOf(
            { vm.getBasketFetchHandle().response.value = CalculatedResponse(both) },
            { vm.getBasketFetchHandle().response.value = UpSellCheckOutResponse(both) },
            { vm.getInvoicesHandle().response.value = InvoiceResponse(both) },
            { vm.getMenuHandle().response.value = Menu(both) }
        ).forEach { answer ->
            activity.showMessage("")
            answer()
            // For these answers, needsManualLogin is expected to bring up the login prompt.
            assertEquals("Please sign in to continue.", text(R.id.message))
        }
        assertEquals("", text(R.id.basket) + text(R.id.upsell) + text(R.id.invoices) + text(R.id.menu))
    }

    @Test
    fun consentWithAnErrorIsSkippedOnlyWithoutOptions() {
        // This marker stays only if showConsent is not called.
        view(R.id.consent).text = "-"
        vm.getConsentHandle().response.value = ConsentResponse(JSONObject("{error: {}, options: []}"))
        assertEquals("-", text(R.id.consent))
        vm.getConsentHandle().response.value = ConsentResponse(JSONObject("{error: {}, options: ['sms']}"))
        assertEquals("sms", text(R.id.consent))
        vm.getConsentHandle().response.value = ConsentResponse(JSONObject("{error: {}}"))
        // With no options key, options is null and is shown as an empty string.
        assertEquals("", text(R.id.consent))
    }

    @Test
    fun refusedOrderShowsAWarningOrAMessage() {
        signIn("ivy")
        // The server's message says orders over 20 items are taken by phone, so 21 items come back
        // as a warning dialog.
        vm.createOrder(Basket(mapOf("COLA" to 21)))
        await { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Orders over 20 items are taken by phone", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        vm.createOrder(Basket(emptyMap()))
        // An empty basket is refused with a message instead of a dialog.
        awaitText(R.id.message, "Your basket is empty")
        activity.showMessage("")
        vm.getBasketFetchHandle().response.value = CreatedOrder(JSONObject("{error: {}}"))
        // An error with no visible text leaves the message empty.
        assertEquals("", text(R.id.message))
    }
    // endregion
}
