/*
 * Promotion code screen: the apply button sends a non-empty trimmed code, with the signed-in
 * user's id, to the server and shows the server's message as a toast. The back image starts the
 * user home screen and finishes the host activity.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPromotionFragment extends Fragment {

	EditText etPromotionCode;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View userPromotionView = inflater.inflate(R.layout.user_promotion_layout, container, false);
		etPromotionCode = (EditText) userPromotionView.findViewById(R.id.et_promotion_code);
		Button btnApply = (Button) userPromotionView.findViewById(R.id.btn_promotion_apply);
		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String promoCode = etPromotionCode.getText().toString().trim();
				if (promoCode.equals("")) {
					CommonUtilities.toastShort(getActivity(), "Please enter promotion code");
				} else {
					applyPromotion(promoCode);
				}
			}
		});
		ImageView imgBack = (ImageView) userPromotionView.findViewById(R.id.img_promotion_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), UserHomeFragmentActivity.class));
				getActivity().finish();
			}
		});
		return userPromotionView;
	}

	private void applyPromotion(final String promoCode) {
		// The user id is read once for each apply, when the request is built.
		final String LOGIN_ID = SessionManagement1.getUserID(getActivity());
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		// The user cannot dismiss the dialog; both the success and error listeners close it.
		dialog.show();

		StringRequest request = new StringRequest(Request.Method.POST, PickupUtilities.CONST_SERVER_URL + "promotions/apply.json",
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog.dismiss();
				try {
					JSONObject promotionObj = new JSONObject(response);
					// Only the message is shown, whether the code was accepted or refused. A reply
					// that lacks it or is not JSON is only printed as a stack trace.
					CommonUtilities.toastShort(getActivity(), promotionObj.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or server error just closes the dialog, with no message.
				dialog.dismiss();
			}
		})
		{
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", LOGIN_ID);
				params.put("promo_code", promoCode);
				return params;
			}
		};
		CommonUtilities.getRequestQueue(getActivity()).add(request);
	}
}
