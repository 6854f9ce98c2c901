/*
 * Lets a user request a password reset by email. The submit button reads the email field, rejects
 * an empty value with a toast, and otherwise posts the value as the "email" form field to
 * users/forgot_password.json from a background AsyncTask. The server's "message" is then shown in
 * a long toast. The back image returns to a login screen chosen by the shared
 * GlobalDataUtils.FPWD_BACK value.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;
import com.app.pickup.utils.GlobalDataUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForGotPwdFragment extends Fragment{

   View forgotView;
    EditText etEmailForgotPwd;
    String EMAIL="";
    Button btnForgotPwd;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        forgotView=inflater.inflate(R.layout.forgot_password_layout,container,false);

        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            CommonUtilities.toastShort(getActivity(), "You don't have internet connection.");
        }

        ImageView imgBackFromForGot=(ImageView)forgotView.findViewById(R.id.img_back_forgot);
        imgBackFromForGot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only the values "RIDER_LOGIN" and "DRIVER_LOGIN" lead anywhere, so any other
                // value makes the back tap do nothing; the driver branch also finishes the host
                // activity, while the rider branch does not.
                if(GlobalDataUtils.FPWD_BACK.equals("RIDER_LOGIN")){
                    Intent intent=new Intent(getActivity(), LoginFragmentActivity.class);
                    startActivity(intent);
                }else if (GlobalDataUtils.FPWD_BACK.equals("DRIVER_LOGIN")){
                    Intent intent=new Intent(getActivity(), DriverLoginFragment.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });

        etEmailForgotPwd=(EditText)forgotView.findViewById(R.id.et_email_forgot);

        btnForgotPwd=(Button)forgotView.findViewById(R.id.btn_submit_forgot);
        btnForgotPwd.setTransformationMethod(null);
        btnForgotPwd.setTypeface(CommonUtilities.fontStyle(getActivity()));
        btnForgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMAIL=etEmailForgotPwd.getText().toString();

                // Only an exactly empty string is rejected; whitespace-only input is sent
                // unchanged.
                if(EMAIL.equals("")){
                    CommonUtilities.toastShort(getActivity(),"Please enter email address");
                }
                else {
                    forgotPwd(EMAIL);
                }
            }
        });

        return forgotView;
    }

    private void forgotPwd(String email){
        // Each tap starts a new task with the email as its only execute argument.
        new ForgotPwdAsynTask().execute(email);
    }

    class ForgotPwdAsynTask extends AsyncTask<String,Void,String>{
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog=new ProgressDialog(getActivity());
            dialog.setMessage("Loading...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only params[0] is read; it becomes the single "email" pair in the form body.
            String email_forgot = params[0];
            String postResult;

            BasicNameValuePair email = new BasicNameValuePair("email", email_forgot);

            List<NameValuePair> listValuePairs = new ArrayList<NameValuePair>();
            listValuePairs.add(email);
            String url = PickupUtilities.CONST_SERVER_URL + "users/forgot_password.json";
            // POST_METHOD sends the pairs to the URL, and its returned string goes to
            // onPostExecute as the result.
            postResult= CommonUtilities.POST_METHOD(listValuePairs,url);

            return postResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before the null check, so the dialog closes on every outcome, including a
            // null result.
            dialog.dismiss();

            if(result != null){


                try {
                    JSONObject forgo_obj = new JSONObject(result);
                    String message = forgo_obj.getString("message");
                    Log.d("message",message);
                    // Shows the server text whatever it says, without telling success from
                    // failure; a missing "message" key throws into the catch and no toast appears.
                    CommonUtilities.toastLong(getActivity(),""+message);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
