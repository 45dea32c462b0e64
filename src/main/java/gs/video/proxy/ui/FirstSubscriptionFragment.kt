/*
 * Builds the head of the subscription page: it inflates the intro stub that matches the style
 * stored in the fragment's arguments and wires the back and sound buttons to the activity-scoped
 * BillingUiViewModel. The style has to be passed through newInstance. Back taps become a back
 * event for the page, and sound taps flip the muted state, whose observer keeps the button's
 * selected look in step.
 */
package gs.video.proxy.ui

import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import gs.video.proxy.R
import gs.video.proxy.billing.VideoListBinding
import gs.video.proxy.viewmodel.BillingUiViewModel
import mt.service.billing.IBillingConfigService
import tv.athena.core.axis.Axis

/**
 * The head of the subscription page on a first open: the intro of the page's style (styles 1 to 3
 * each have one), a back button and a sound switch.
 */
class FirstSubscriptionFragment : Fragment() {

    companion object {
        private const val KEY_SUB_STYLE = "key_sub_style"

        @JvmStatic
        fun newInstance(subStyle: Int): FirstSubscriptionFragment {
            return FirstSubscriptionFragment().apply {
                // Kept in the arguments bundle, which the fragment keeps across recreation.
                arguments = Bundle().apply { putInt(KEY_SUB_STYLE, subStyle) }
            }
        }
    }

    private lateinit var binding: VideoListBinding
    private lateinit var uiViewModel: BillingUiViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_first_subscription, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so the page and its other fragments share the same state.
        uiViewModel = ViewModelProviders.of(requireActivity()).get(BillingUiViewModel::class.java)
        // No arguments or no key gives style 1; 4 or any other value inflates no intro.
        val intro = when (arguments?.getInt(KEY_SUB_STYLE, 1) ?: 1) {
            1 -> binding.viewStubStyleOne.viewStub?.inflate()
            2 -> binding.viewStubStyleTwo.viewStub?.inflate()?.also { stub ->
                val texts = Axis.getService(IBillingConfigService::class.java)?.style2IntroTextList
                if (!texts.isNullOrEmpty()) {
                    stub.findViewById<TextView>(R.id.sub_style_text)?.text = texts.joinToString("\n")
                }
            }
            3 -> binding.viewStubStyleThree.viewStub?.inflate()
            else -> null
        }
        intro?.visibility = View.VISIBLE
        binding.backImage.setOnClickListener {
            uiViewModel.getBackPressedEvent().value = true
        }
        binding.muteMusic.setOnClickListener {
            // A null value counts as not muted, so the first tap mutes.
            uiViewModel.setMuted(uiViewModel.getMuted().value != true)
        }
        uiViewModel.getMuted().observe(this, android.arch.lifecycle.Observer {
            binding.muteMusic.isSelected = it == true
        })
    }
}
