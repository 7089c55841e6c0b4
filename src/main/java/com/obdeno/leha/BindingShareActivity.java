/*
 * Builds the share-binding screen: onCreate inflates the layout and sets up the TopView title bar
 * with a listener that ends the activity. It then registers the activity itself as click listener
 * on four share rows, so every row tap arrives in onClick and is told apart by view id.
 */
package com.obdeno.leha;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdeno.leha.widget.TopView;

public class  BindingShareActivity extends Activity implements View.OnClickListener{
	TopView topView;
	/**
	 * Ignores which title-bar view was clicked; every callback finishes the activity.
	 */
	TopView.OnBtnClickListener onBtnClickListener=new TopView.OnBtnClickListener() {

		@Override
		public void OnClick(LinearLayout view) {
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_share);
		
		// Kept in a field rather than a local, unlike the row views looked up below.
		topView=(TopView) this.findViewById(R.id.binding_share_topView);
		topView.setTitle(getResources().getString(R.string.titleBindingShareJoke));
		topView.setOnBtnClickListener(onBtnClickListener);
		topView.setRightLv(false);
		
		RelativeLayout binding_shareSina=(RelativeLayout) this.findViewById(R.id.binding_shareSina);
		RelativeLayout binding_shareWeiXin=(RelativeLayout) this.findViewById(R.id.binding_shareWeiXin);
		RelativeLayout binding_shareQQ=(RelativeLayout) this.findViewById(R.id.binding_shareQQ);
		RelativeLayout binding_shareRenRen=(RelativeLayout) this.findViewById(R.id.binding_shareRenRen);
		
		// One shared listener for all four rows means onClick must branch on the id; a new row
		// needs both a registration here and a case in that switch.
		binding_shareSina.setOnClickListener(this);
		binding_shareWeiXin.setOnClickListener(this);
		binding_shareQQ.setOnClickListener(this);
		binding_shareRenRen.setOnClickListener(this);
		TextView sinaName=(TextView) this.findViewById(R.id.binding_shareSinaName);
		TextView weiXinName=(TextView) this.findViewById(R.id.binding_shareWeiXinName);
		TextView qqName=(TextView) this.findViewById(R.id.binding_shareQQName);
		TextView renRenName=(TextView) this.findViewById(R.id.binding_shareRenRenName);
		
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.binding_shareSina:
			
			break;
		case R.id.binding_shareWeiXin:
			
			break;
		case R.id.binding_shareQQ:
			
			break;
		case R.id.binding_shareRenRen:
			
			break;
		default:
			break;
		}
	}
}
