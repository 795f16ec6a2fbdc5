/*
 * Compound view that inflates the balance layout into itself and wires its two buttons to
 * CallBalanceHelper: one shows the balance, the other starts a recharge.
 */
package com.orange.phone.dialpad.callbalance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.orange.labs.dialler.R;

public class CallBalanceLayout extends LinearLayout {

	public CallBalanceLayout(Context context) {
		this(context, null, 0);
	}

	public CallBalanceLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CallBalanceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.od_search_callbalance_layout, this);
	}

	/**
	 * Android runs this only when the view is inflated from XML, so an instance created in code
	 * gets no button listeners.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		findViewById(R.id.callbalance_showmybalance_btn).setOnClickListener(view -> CallBalanceHelper.showBalance(getContext()));
		findViewById(R.id.callbalance_rechargemybalance_btn).setOnClickListener(view-> CallBalanceHelper.rechargeBalance(getContext()));
	}
}
