/*
 * Runs the bid screen for one game by linking its views to LiveData in the view model and turning
 * taps into view-model calls. Server answers come back through that LiveData to the views. On
 * opening, the screen stores the Intent extras in the view model and then requests the bid info
 * that fills the wallet and limits. Adding a bid fetches the number's combinations, and each
 * answer is added to the shared points adapter. Submitting first checks the bids on the device and
 * sends them only when no error comes back.
 */
package com.pelneno.marketresults.bating

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.marketresults.R

/**
 * The bid screen of one game: it owns SpDpvm and shows its bid list. The game's type, id, name and
 * status come from the Intent extras.
 */
class BidActivity : ComponentActivity(), SpDpTpPointsAdapter.OnTotalUpdateListener {

    /**
     * Taken from ViewModelProvider, so it and the points adapter it holds outlive a rotation of
     * this activity.
     */
    private lateinit var viewModel: SpDpvm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bid)
        viewModel = ViewModelProvider(this)[SpDpvm::class.java]

        val wallet = requireViewById<TextView>(R.id.tvWallet)
        val digits = requireViewById<EditText>(R.id.etDigits)
        val points = requireViewById<EditText>(R.id.etPoints)
        val sessionGroup = requireViewById<RadioGroup>(R.id.rgSession)
        val options = requireViewById<View>(R.id.spDpTpOptions)
        val sp = requireViewById<CheckBox>(R.id.cbSp)
        val dp = requireViewById<CheckBox>(R.id.cbDp)
        val tp = requireViewById<CheckBox>(R.id.cbTp)
        val progressBar = requireViewById<View>(R.id.progressBar)
        val totalPoints = requireViewById<TextView>(R.id.tvTotalPoints)
        val totalBids = requireViewById<TextView>(R.id.tvTotalBids)
        val submit = requireViewById<Button>(R.id.btnSubmit)

        requireViewById<RecyclerView>(R.id.rvPoints).apply {
            layoutManager = LinearLayoutManager(this@BidActivity)
            adapter = viewModel.pointsAdapter
        }
        // When a row is deleted, the adapter calls onTotalUpdate, which makes the view model
        // recompute the totals.
        viewModel.pointsAdapter.setOnTotalUpdateListener(this)

        viewModel.gameTitle.observe(this) { title = it }
        viewModel.walletAmount.observe(this) { wallet.text = it }
        viewModel.totalAmount.observe(this) { totalPoints.text = "Total points: $it" }
        viewModel.totalBids.observe(this) { totalBids.text = "Bids: $it" }
        viewModel.showSubmitButton.observe(this) { submit.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.uiState.observe(this) {
            options.visibility = if (it.showSpDpTpOptions) View.VISIBLE else View.GONE
        }
        viewModel.progress.observe(this) { progressBar.visibility = it }
        viewModel.validationError.observe(this) { it?.let(::toast) }
        // Null values are skipped, so only a real bid-info answer is handed back to the view
        // model.
        viewModel.bidResponse.observe(this) { it?.let(viewModel::processBidInfoResponse) }
        viewModel.digitsResponse.observe(this) {
            // The points and session are read from the view model when the answer arrives, so they
            // are the ones stored by the last Add tap.
            it?.let { viewModel.addPoints(it, viewModel.enteredPoints, viewModel.session) }
        }
        viewModel.bidSubmitResponse.observe(this) {
            if (it == null) return@observe
            toast(it.msg)
            // The bid list is reset only when status is the string "true"; otherwise only the
            // server's message is shown and the bids stay.
            if (it.status == "true") viewModel.resetAfterSuccessfulBid()
        }

        requireViewById<Button>(R.id.btnAdd).setOnClickListener {
            viewModel.enteredDigit = digits.text.toString()
            viewModel.enteredPoints = points.text.toString()
            // One session button must be checked; with none, checkedRadioButtonId is -1 and
            // requireViewById throws.
            viewModel.session = requireViewById<RadioButton>(sessionGroup.checkedRadioButtonId).text.toString()
            // The fields are copied into the view model first because the check and the digit
            // requests read them from there; a failed check posts its own message to
            // validationError.
            if (viewModel.validateBidInput()) {
                if (viewModel.gameType == "spdptp") {
                    viewModel.setSelections(sp.isChecked, dp.isChecked, tp.isChecked)
                    viewModel.getDigitsSpDpTp()
                } else {
                    viewModel.getDigits()
                }
            }
        }
        submit.setOnClickListener {
            val error = viewModel.validateBidSubmission()
            // validateBidSubmission returns null when the bids may be sent, and otherwise the
            // message to show.
            if (error != null) toast(error) else viewModel.submitBid(this)
        }

        // This runs after all observers are attached; a missing extra reaches initializeGameData
        // as null.
        viewModel.initializeGameData(
            intent.getStringExtra(EXTRA_GAME_TYPE),
            intent.getStringExtra(EXTRA_GAME_ID),
            intent.getStringExtra(EXTRA_GAME_NAME),
            intent.getStringExtra(EXTRA_GAME_STATUS)
        )
        viewModel.getBidInfo(this)
    }

    override fun onTotalUpdate() {
        viewModel.updateTotalUI()
    }

    private fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val EXTRA_GAME_TYPE = "game_type"
        const val EXTRA_GAME_ID = "game_id"
        const val EXTRA_GAME_NAME = "game_name"
        const val EXTRA_GAME_STATUS = "game_status"
    }
}
