/*
 * Shows a driver's cars as list rows and handles the delete, edit and activate actions on each
 * row. getView binds one DriverHome per row and attaches the click handlers. Delete and activate
 * copy the row's user id and car id into shared fields, then call a Volley helper that builds a
 * GET URL from those fields and handles the JSON reply. Edit passes the car's details to
 * CarRegFragment through a Bundle and GlobalDataUtils. A SparseBooleanArray tracks selected
 * positions separately from the car data.
 */
package com.app.pickup.adapter;

import com.app.pickup.utils.PickupUtilities;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.model.DriverHome;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.GlobalDataUtils;
import com.dralara.cabafrica.CarRegFragment;
import com.dralara.cabafrica.DriverHomeFragmentActivity;
import com.dralara.cabafrica.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverHomeAdapter extends ArrayAdapter<DriverHome>
{

	private Context context;
	int POSITION=0;
	/**
	 * The backing list that remove, getCarList and the delete handler change. Only the two
	 * constructors that take a List set it.
	 */
	private List<DriverHome> items;
	/**
	 * Set by a click handler just before deleteCarVolley or ActiveInactiveVolley runs, because
	 * both read this and delCarUserIdForVol to build their URLs. The two fields must always be
	 * assigned as a pair before either call.
	 */
	String delCarIdForVol;
	String delCarUserIdForVol;
	/**
	 * Holds only positions whose value is true, because selectView deletes a key rather than
	 * storing false. Only the (Context, int, List) constructor creates it.
	 */
	private SparseBooleanArray mSelectedItemsIds;
	String eventIdForVol;
	public DriverHomeAdapter(Context context, int resource) 
	{
		super(context, resource);
		this.context=context;
	}
	public DriverHomeAdapter(Context context, int resource, int textViewResourceId)
	{
		super(context, resource, textViewResourceId);
		this.context=context;
	}
	public DriverHomeAdapter(Context context, int resource,
			int textViewResourceId, DriverHome[] objects)
	{
		super(context, resource, textViewResourceId, objects);
		this.context=context;
	}	
	public DriverHomeAdapter(Context context, int resource,
			int textViewResourceId, List<DriverHome> objects) 
	{
		super(context, resource, textViewResourceId, objects);
		this.context=context;
		this.items=objects;
	}
	
	public DriverHomeAdapter(Context context, int resource,
			DriverHome[] objects)
	{
		super(context, resource, objects);
		this.context=context;
		
	}
	public DriverHomeAdapter(Context context, int resource,List<DriverHome> objects)
	{
		super(context, resource, objects);
		this.context=context;
		this.items=objects;
		mSelectedItemsIds = new SparseBooleanArray();
	}
	
		/**
		 * Inflates the row layout only when no recycled view is passed in. A recycled row gets its
		 * ViewHolder back from the view tag, so each child view is looked up once per row view
		 * rather than on every bind.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final DriverHome rowItem = getItem(position);
			ViewHolder holder = null;
			Log.e("getViewCalling...", "Test");
			
			LayoutInflater mInflater = (LayoutInflater)
					context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				if (convertView == null) 
				{
					
					convertView = mInflater.inflate(R.layout.driver_home_lv_adapter_layout, null);
					holder = new ViewHolder();
					Log.e("ConvertViewCalling.....", "Test");
					
					holder.tvCarNameDH = (TextView) convertView.findViewById(R.id.tv_driver_home_car_name_adapter);
					holder.tvCarNumberDH=(TextView) convertView.findViewById(R.id.tv_driver_home_car_number_adapter);
					holder.tvCarTypeDH=(TextView) convertView.findViewById(R.id.tv_driver_home_car_type_adapter);
					holder.tvCarSeatCapDH=(TextView) convertView.findViewById(R.id.tv_driver_home_capacity_adapter);
					holder.imgEditCarDH=(ImageView) convertView.findViewById(R.id.cb_driver_home_adapter);
					holder.imgDeletecarDH=(ImageView) convertView.findViewById(R.id.driver_home_delete_car2);
					holder.cbActive=(CheckBox) convertView.findViewById(R.id.cb_driver_home);
					holder.tvCBActiveText=(TextView) convertView.findViewById(R.id.tv_driver_home_inactive);
					convertView.setTag(holder);
				}
				else 
				{
					holder = (ViewHolder) convertView.getTag();
					Log.e("ElseConvertViewCalling.....", "Test");
				}
				
			
			// The listeners below are anonymous classes, so they need a final copy of the holder.
			final ViewHolder finalHolder=holder;
			
			holder.imgDeletecarDH.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("RideHail");
					builder.setMessage("Do you want to delete this car");
					// When the user confirms, the server delete is only queued here, and the row
					// leaves the list at once. Because the response arrives later, deleteCarVolley
					// sees the list after the removal and can tell when the last car is gone.
					builder.setPositiveButton("Delete", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							delCarUserIdForVol=rowItem.getCaruserid();
							delCarIdForVol=rowItem.getCarid();
							deleteCarVolley();
							items.remove(rowItem);
							notifyDataSetChanged();
							
						}
					});
					builder.setNegativeButton("No", null);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					
				}
			});
			holder.imgEditCarDH.setOnClickListener(new OnClickListener()
			{	
				@Override
				public void onClick(View arg0)
				{
					// The name, number and rent go into global static fields, and the id,
					// capacity, type and rent go into the fragment's arguments. CarRegFragment can
					// therefore read both. The cast requires the context to be a FragmentActivity.
					GlobalDataUtils.CAR_NAME=rowItem.getCarname();
					GlobalDataUtils.CAR_NUMBER=rowItem.getCarnumber();
					GlobalDataUtils.CAR_RENTAL=rowItem.getCarrent();
					Bundle bundle=new Bundle();
					bundle.putString("carid", rowItem.getCarid());
					bundle.putString("membercapacity", rowItem.getSeatcapacity());
					bundle.putString("cartype", rowItem.getCartype());
					bundle.putString("carrent", rowItem.getCarrent());
					CarRegFragment carRegFragment=new CarRegFragment();
					carRegFragment.setArguments(bundle);
					((FragmentActivity)context).getSupportFragmentManager().beginTransaction().replace(R.id.container, carRegFragment).commit();
				}
			});
			// A status change is allowed only while GlobalDataUtils.BOOKING_ID_GLOBAL is empty.
			// Otherwise a toast is shown and the checkbox is disabled. A request is sent only when
			// the tap leaves the box checked, and an active row is made non-clickable further
			// down, so in practice only an inactive car can be switched on from here.
			holder.cbActive.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					if(GlobalDataUtils.BOOKING_ID_GLOBAL.equals(""))
					{
						v.setEnabled(true);
						
						if(((CheckBox)v).isChecked())
						{
							delCarUserIdForVol=rowItem.getCaruserid();
							delCarIdForVol=rowItem.getCarid();
							ActiveInactiveVolley(finalHolder);
						}
					}
					else
					{
						CommonUtilities.toastLong(context, "Please finish the present ride and change the car status");
						v.setEnabled(false);
					}
				}
			});
			holder.tvCarNameDH.setText(rowItem.getCarname());
			holder.tvCarNumberDH.setText(rowItem.getCarnumber());
			holder.tvCarSeatCapDH.setText(rowItem.getSeatcapacity());
			// Maps the numeric car type string to a label, for example "3" gives "TaxiLux". Any
			// value outside "1" to "5" leaves the text as it was, which on a recycled row is the
			// previous row's label.
			if(rowItem.getCartype().equals("1"))
			{
				holder.tvCarTypeDH.setText("TaxiX");
			}
			else
			{
				if(rowItem.getCartype().equals("2"))
				{
					holder.tvCarTypeDH.setText("TaxiExec");
				}
				else
				{
					if (rowItem.getCartype().equals("3"))
					{
						holder.tvCarTypeDH.setText("TaxiLux");		
					}
					else
					{
						if(rowItem.getCartype().equals("4"))
						{
							holder.tvCarTypeDH.setText("Boda");
						}
						else
						{
							if(rowItem.getCartype().equals("5"))
							{
								holder.tvCarTypeDH.setText("Tuk");
							}
						}
					}
				}
			}
			// An active car hides its delete button and cannot be unchecked. Its id is also
			// written to GlobalDataUtils.CAR_ID during binding, so whichever active row was bound
			// last sets that value. A value other than "true" or "false" leaves the recycled row's
			// state unchanged.
			if(rowItem.getCarisactive().equals("true"))
			{
				holder.cbActive.setChecked(true);
				holder.cbActive.setClickable(false);
				holder.tvCBActiveText.setText("Active Vehicle");
				holder.tvCBActiveText.setTextColor(Color.GREEN);
				holder.imgDeletecarDH.setVisibility(View.GONE);
				GlobalDataUtils.CAR_ID=rowItem.getCarid();
				Log.e("CAR_TYPE_ID",GlobalDataUtils.CAR_ID);
			}
			else
			{
				if(rowItem.getCarisactive().equals("false"))
				{
					holder.cbActive.setChecked(false);
					holder.cbActive.setClickable(true);
					holder.tvCBActiveText.setText("Inactive Vehicle");
					holder.tvCBActiveText.setTextColor(Color.RED);
					holder.imgDeletecarDH.setVisibility(View.VISIBLE);
					Log.e("CAR_TYPE_ID_FALSE","CAR_TYPE_ID_FALSE");	
					
				}
			}
			
			
			return convertView;
		}
		
			private class ViewHolder
			{
				TextView tvCarNameDH,tvCarNumberDH, tvCarTypeDH, tvCarSeatCapDH,tvCBActiveText;
				ImageView imgEditCarDH,imgDeletecarDH;
				CheckBox cbActive;
				
			}
			/**
			 * Sends the delete for the pair stored in the shared fields. For example, caruserid 7
			 * and carid 12 give CONST_SERVER_URL + "cars/delete/7/12.json". On success it shows
			 * the server's message and, if the list is now empty, starts
			 * DriverHomeFragmentActivity.
			 */
			private void deleteCarVolley() 
			{
				String deleteCarUrl=PickupUtilities.CONST_SERVER_URL + "cars/delete/"+delCarUserIdForVol+"/"+delCarIdForVol+".json";
				Log.e("deleteCarUrl",deleteCarUrl);
				StringRequest deleteCarRequest =new StringRequest(Method.GET, deleteCarUrl, new
						Response.Listener<String>() {
					@Override
					public void onResponse(String response) 
					{
						// A null body, or a body that starts with "<HTML>", is treated as a
						// connection problem rather than JSON.
						if (response != null && !response.startsWith("<HTML>")) 
						{
							Log.e("deleteCarUrlOnResponse",response);
							JSONObject active_obj;
							try {
								active_obj = new JSONObject(response);
								
								// A reply whose "Error" is anything but the string "false" is
								// ignored without a message. A missing key or malformed JSON ends
								// in the JSONException catch.
								if (active_obj.getString("Error").equals("false")) 
								{
									String message=active_obj.getString("message");
									CommonUtilities.toastLong(context, message);
									
									// Reopen the driver home once the last car is gone
									if(items.size()==0)
									{
										Log.e("itemsLength",""+items.size());
										Intent intent=new Intent(context, DriverHomeFragmentActivity.class);
										context.startActivity(intent);
									}
									
								}
								
							} catch (JSONException e) 
							{
								e.printStackTrace();
							}
						}
						else 
						{	
							CommonUtilities.toastLong(context, "Please check your internet connection");
						}
					}
				},new ErrorListener() {

					
					// Volley failures are only logged, and the row already removed from the list
					// is not put back.
					@Override
					public void onErrorResponse(VolleyError error) 
					{
						if (error != null)
						{
							Log.e("error",""+error.toString());
						}
					}
				});
				RequestQueue queue = CommonUtilities.getRequestQueue(context);
				queue.add(deleteCarRequest);
				// Removing the cache entry for this URL means a later identical GET is sent to the
				// server instead of being answered from Volley's cache.
				queue.getCache().remove(deleteCarUrl);
			}
			
			/**
			 * Calls cars/change_status with the same user id and car id pair. The server's message
			 * is shown whatever the Error value is. On "false" the driver home activity is started
			 * again, so the list is rebuilt from fresh data instead of being patched in place.
			 */
			private void ActiveInactiveVolley(final ViewHolder finalHolder) 
			{
				String activeInactiveUrl=PickupUtilities.CONST_SERVER_URL + "cars/change_status/"+delCarUserIdForVol+"/"+delCarIdForVol+".json";
				Log.e("activeInactiveUrl",activeInactiveUrl);
				StringRequest activeInactiveRequest =new StringRequest(Method.GET, activeInactiveUrl, new
						Response.Listener<String>() {
					@Override
					public void onResponse(String response) 
					{
						if (response != null && !response.startsWith("<HTML>")) 
						{
							Log.e("activeInactiveUrlOnResponse",response);
							JSONObject active_obj;
							try {
								active_obj = new JSONObject(response);
								String error=active_obj.getString("Error");
								String message=active_obj.getString("message");
								
								Log.e("error",error);
								Log.e("message",message);
								CommonUtilities.toastLong(context, message);
								if (error.equals("false")) 
								{
									
									Intent intent=new Intent(context, DriverHomeFragmentActivity.class);
									context.startActivity(intent);
									
								}
								else
								{
									Log.e("error",error);
								}
							} catch (JSONException e) 
							{
								e.printStackTrace();
							}
						}
						else 
						{	
							CommonUtilities.toastLong(context, "Please check your internet connection");
						}
					}
				},new ErrorListener() {

					
					@Override
					public void onErrorResponse(VolleyError error) 
					{
						if (error != null)
						{
							Log.e("error",""+error.toString());
						}
					}
				});
				RequestQueue queue = CommonUtilities.getRequestQueue(context);
				queue.add(activeInactiveRequest);
				queue.getCache().remove(activeInactiveUrl);
			}
			@Override
			public void remove(DriverHome object) 
			{
				// Works on items directly rather than on the ArrayAdapter's internal list, then
				// redraws the rows.
				items.remove(object);
				notifyDataSetChanged();
			}
			public List<DriverHome> getCarList() 
			{
				return items;
			}
			/**
			 * Flips a position. An absent key reads as false, so the first toggle selects it.
			 */
			public void toggleSelection(int position)
			{
				
			    selectView(position, !mSelectedItemsIds.get(position));
			}
			public void removeSelection() 
			{
				
			    // Replacing the array clears every selection in one step.
			    mSelectedItemsIds = new SparseBooleanArray();
			    notifyDataSetChanged();
			}
			public void selectView(int position, boolean value) 
			{
				
			    if (value)
			    {
			        mSelectedItemsIds.put(position, value);
			    }
			        
			    else
			    {
			        mSelectedItemsIds.delete(position);
			    }
			    
			    notifyDataSetChanged();
			}
			/**
			 * Because only true entries are stored, the map's size equals the number of selected
			 * rows.
			 */
			public int getSelectedCount() 
			{
			    return mSelectedItemsIds.size();
			}
			public SparseBooleanArray getSelectedIds() 
			{
				
			    return (mSelectedItemsIds);
			}
	}
