/*
 * Builds and caches launcher icon views keyed by numeric app id, using a JSON entry registered for
 * each id. setJsonData must store the entry and setLauncher must run before getInstance first
 * creates an icon, because initView reads the entry and the click handlers use the static
 * launcher. Ids 2000 to 2005 get fixed images and resource-string names, while ids 2006 to 2010
 * load their image from a URL. A tap on one of those opens the installed app or its store page.
 */
package com.galtato.guardianlauncher.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ad.AdAsyncImageLoader;
import com.ad.RuiyouPre;
import com.galtato.app.AllApplockActivity;
import com.galtato.app.ApphideActivity;
import com.galtato.app.ApplockActivity;
import com.galtato.app.LoginDialog;
import com.galtato.app.SetPasswordDialog;
import com.galtato.app.utils.StringUtil;
import com.galtato.guardianlauncher.AllAppsList;
import com.galtato.guardianlauncher.Launcher;
import com.galtato.guardianlauncher.LauncherAppWidgetInfo;
import com.galtato.guardianlauncher.MyIcon;
import com.galtato.guardianlauncher.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class My_icon {

	private LauncherAppWidgetInfo item;
	private Context context;

	public static Launcher launcher;

	public static void setLauncher(Launcher laun) {
		launcher = laun;
	}

	/**
	 * Keyed by the decimal string of the app id; setJsonData replaces any earlier entry for the
	 * same id.
	 */
	private static HashMap<String, JSONObject> data;

	/**
	 * The map is created on first use, so getJsonData returns null until this has run once.
	 */
	public static void setJsonData(int appid, JSONObject jsondata) {
		if (data == null)
			data = new HashMap<String, JSONObject>();
		if (data.containsKey(appid + ""))
			data.remove(appid + "");
		data.put(appid + "", jsondata);
	}

	public static HashMap<String, JSONObject> getJsonData() {
		return data != null ? data : null;
	}

	/**
	 * One instance per app id, keyed like data; null until the first getInstance call, and set
	 * back to null by clear when it empties.
	 */
	public static HashMap<String, My_icon> my_icon;

	/**
	 * Only the first call for an id constructs and inflates an icon. Later calls return the cached
	 * one and ignore the context and item passed in.
	 */
	public static My_icon getInstance(Context context, LauncherAppWidgetInfo item, int appid) {
		if (my_icon == null) {
			my_icon = new HashMap<String, My_icon>();
			My_icon _my_icon = new My_icon(context, item, appid);
			my_icon.put(appid + "", _my_icon);
		} else if (!my_icon.containsKey(appid + "")) {
			My_icon _my_icon = new My_icon(context, item, appid);
			my_icon.put(appid + "", _my_icon);
		}
		return my_icon.get(appid + "");
	}

	/**
	 * Lookup only: it never creates an icon and returns null when the cache is absent or lacks
	 * this id.
	 */
	public static My_icon getInstance(int appid) {
		if (my_icon != null && my_icon.containsKey(appid + ""))
			return my_icon.get(appid + "");
		else
			return null;
	}

	/**
	 * context and item are stored before initView, which inflates with the context and tags the
	 * new view with the item.
	 */
	public My_icon(Context context, LauncherAppWidgetInfo item, int appid) {
		this.context = context;
		this.item = item;
		this.initView(appid);
	}

	private MyIcon view;

	public MyIcon getView() {
		return view;
	}

	public ImageView get_My_icon_img() {
		return (ImageView) view.findViewById(R.id.my_icon_img);
	}

	public TextView get_My_icon_textview() {
		return (TextView) view.findViewById(R.id.my_icon_name);
	}

	public LauncherAppWidgetInfo getItem() {
		return item;
	}

	/**
	 * Removing the last id discards the whole map, so getInstance(int) then returns null for every
	 * id until another icon is created.
	 */
	public void clear(int appid) {
		if (my_icon.containsKey(appid + ""))
			my_icon.remove(appid + "");
		if (my_icon.size() == 0)
			my_icon = null;
	}

	/**
	 * Builds the view once per instance; the click and long-click handlers capture appid and look
	 * up data again on each event, so a later setJsonData for this id changes what a tap does.
	 */
	public void initView(int appid) {
		view = (MyIcon) LayoutInflater.from(context).inflate(R.layout.my_icon, null);
		TextView tv = (TextView) view.findViewById(R.id.my_icon_name);
		final ImageView img = (ImageView) view.findViewById(R.id.my_icon_img);
		try {
			// Sets the raw appname text first. For ids 2000 to 2005 it is then replaced by the
			// string resource whose id is that text parsed as an int, so if parsing or lookup
			// fails, the raw text stays visible.
			tv.setText(data.get(appid + "").get("appname").toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Ids outside 2000 to 2010 keep the layout's default image and the raw appname.
		switch (appid) {
		case 2000:
			try {
				tv.setText(context.getResources()
						.getString(Integer.parseInt(data.get(appid + "").get("appname").toString())));
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			img.setImageResource(R.drawable.theme_icon);
			break;
		case 2001:
			try {
				tv.setText(context.getResources()
						.getString(Integer.parseInt(data.get(appid + "").get("appname").toString())));
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			img.setImageResource(R.drawable.icon_speed);
			break;
		case 2002:
			try {
				tv.setText(context.getResources()
						.getString(Integer.parseInt(data.get(appid + "").get("appname").toString())));
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			img.setImageResource(R.drawable.applock);
			break;
		case 2003:
			try {
				tv.setText(context.getResources()
						.getString(Integer.parseInt(data.get(appid + "").get("appname").toString())));
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			img.setImageResource(R.drawable.apphide);
			break;
		case 2004:
			try {
				tv.setText(context.getResources()
						.getString(Integer.parseInt(data.get(appid + "").get("appname").toString())));
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			img.setImageResource(R.drawable.tools);
			break;
		case 2005:
			try {
				tv.setText(context.getResources()
						.getString(Integer.parseInt(data.get(appid + "").get("appname").toString())));
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			img.setImageResource(R.drawable.apprecommend);
			break;
		case 2006:
		case 2007:
		case 2008:
		case 2009:
		case 2010:
			try {
				AdAsyncImageLoader bmpManager = AdAsyncImageLoader.getImgInstance(context);
				Drawable cachedImage = bmpManager.loadDrawable(data.get(appid + "").get("iconUrl").toString(),
						new AdAsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								img.setImageDrawable(imageDrawable);
							}
						});
				// loadDrawable may return an already cached drawable at once; otherwise the
				// callback sets the image when loading finishes, so both paths update img.
				if (cachedImage != null)
					img.setImageDrawable(cachedImage);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;

		default:
			break;
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				switch (appid) {
				case 2000:
					try {
						intent.setClassName(launcher, data.get(appid + "").getString("clsname"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					launcher.startActivity(intent);
					break;
				case 2001:
					try {
						intent.setClassName(launcher, data.get(appid + "").getString("clsname"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					launcher.startActivity(intent);
					break;
				case 2002:
					// Ids 2002 and 2003 open their target only through a dialog that receives the
					// intent. SetPasswordDialog is used when no password is stored under
					// "password" in the com.galtato.app preferences, and LoginDialog otherwise.
					SharedPreferences sp1 = launcher.getSharedPreferences("com.galtato.app", Context.MODE_PRIVATE);
					String mode2 = RuiyouPre.getInstance(launcher).getString("modeofscene", "false");
					Intent inssa;
					// A modeofscene value of "false", which is also the default, opens
					// ApplockActivity. Any other value opens AllApplockActivity and passes the
					// value on as the "mode" extra.
					if (mode2.equals("false")) {
						inssa = new Intent(launcher, ApplockActivity.class);
					} else {
						inssa = new Intent(launcher, AllApplockActivity.class);
						inssa.putExtra("mode", mode2);
					}

					if (StringUtil.isEmpty(sp1.getString("password", ""))) {
						SetPasswordDialog dialog = new SetPasswordDialog(launcher, R.style.Theme, inssa);
						dialog.show();
					} else {
						LoginDialog dialog = new LoginDialog(launcher, R.style.Theme, inssa);
						dialog.show();
					}
					break;
				case 2003:
					SharedPreferences sp0 = launcher.getSharedPreferences("com.galtato.app", Context.MODE_PRIVATE);
					Intent insas = new Intent(launcher, ApphideActivity.class);
					insas.putExtra("mode", RuiyouPre.getInstance(launcher).getString("modeofscene", "false"));
					if (StringUtil.isEmpty(sp0.getString("password", ""))) {
						SetPasswordDialog dialog = new SetPasswordDialog(launcher, R.style.Theme, insas);
						dialog.show();
					} else {
						LoginDialog dialog = new LoginDialog(launcher, R.style.Theme, insas);
						dialog.show();
					}
					break;
				case 2004:
					try {
						Bundle type = new Bundle();
						// Ids 2004 and 2005 both start the activity named by clsname and differ
						// only in the loadType extra, 0 here and 1 below.
						type.putInt("loadType", 0);
						intent.putExtras(type);
						intent.setClassName(launcher, data.get(appid + "").getString("clsname"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					launcher.startActivity(intent);
					break;
				case 2005:
					// Widget_Layout's static launcher is filled in before the activity is started,
					// and only when it is still unset.
					if (Widget_Layout.launcher == null) {
						Widget_Layout.setLauncher(launcher);
					}
					try {
						Bundle type = new Bundle();
						type.putInt("loadType", 1);
						intent.putExtras(type);
						intent.setClassName(launcher, data.get(appid + "").getString("clsname"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					launcher.startActivity(intent);
					break;
				case 2006:
				case 2007:
				case 2008:
				case 2009:
				case 2010:
					Intent i = new Intent();
					try {
						String pkgname = data.get(appid + "").getString("pkgname");
						List<ResolveInfo> findresult = AllAppsList.findActivitiesForPackage(context, pkgname);
						if (findresult != null && findresult.size() != 0) {
							ResolveInfo info = findresult.get(0);
							i.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
							context.startActivity(i);
						} else {
							i.setAction(Intent.ACTION_VIEW);
							i.setData(Uri.parse("market://details?id=" + pkgname));
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Passes the cached icon's view to the launcher's long-click handling; returning
				// true consumes the event, so no click fires after the long press.
				launcher.onLongClick(my_icon.get(appid + "").getView());
				return true;
			}
		});
		// The tag lets code that holds only the view recover its LauncherAppWidgetInfo.
		view.setTag(item);
	}
}
