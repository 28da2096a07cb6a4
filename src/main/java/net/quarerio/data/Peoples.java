/*
 * Keeps the list of connected users and mirrors it into a LinearLayout, with a two-digit count
 * shown in MainActivity.usersText. New entries are accepted only after enableUpdate has run, and
 * clear turns this off again. Methods that act on one user scan the list for the first matching id
 * and pass the call on to that People object. Any change to views is posted with runOnUiThread,
 * while the list itself changes on the calling thread under the list's own monitor. report opens a
 * dialog that sends a JSON message through main.socketClient.
 */
package net.quarerio.data;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarerio.MainActivity;
import net.quarerio.R;

import org.json.JSONObject;

public class Peoples {
	/**
	 * Entries are kept in insertion order. add and remove change the list while holding its
	 * monitor, and the count shown in usersText is always read from its size.
	 */
	public List<People> list;
	/**
	 * Stays false until enableUpdate runs. While it is false, add drops every entry it is given,
	 * and clear sets it back to false.
	 */
	public boolean enabled=false;
	MainActivity main;
	LinearLayout view;

	public Peoples(MainActivity main, LinearLayout view) {
		this.main=main;
		this.view=view;
		list=new ArrayList<People>();
	}

	/**
	 * The entry is appended at once, but its layout and the new count appear only when the posted
	 * runnable runs. The count is formatted to two digits, so a size of 7 shows as "07".
	 */
	public void add(final int id, String name, String info, final int type, final String code, final String picture, final String badges) {
		if (!enabled) return;
		final People people=new People(main, id, name, info, type, code, picture, badges);
		synchronized(list) {
			list.add(people);
		}
		main.runOnUiThread (new Runnable() {
			@Override
			public void run() {
				view.addView(people.getLayout());
				synchronized (list) {
					synchronized(main.usersText) {
						synchronized(main.usersText) {
							main.usersText.setText(String.format("%02d", list.size()));
						}
					}
				}
			}
		});
	}
	/**
	 * Forwards the call to the first entry whose id matches, then stops. An unknown id does
	 * nothing. changeType, pic, privateChatGroup, privateChatRemove, setPrivateChat and
	 * showComment follow the same pattern.
	 */
	public void back(int id) {
		for (final People people : list) {
			if (people.id==id) {
				people.back();
				break;
			}
		}
	}
	public void changeType(final int id, final int ntype) {
		for (final People people : list) {
			if (people.id==id) {
				people.changeType(ntype);
				break;
			}
		}
	}
	/**
	 * Compares the value with each UserType constant in turn. ERROR (100) and any value not
	 * listed, such as 9 or 16, fall through to user_error.
	 */
	public int getDrawableId(int TYPE) {
		if (TYPE==UserType.VOICE)  return R.drawable.user_voice; 
		if (TYPE==UserType.OPERATOR) return R.drawable.user_operator; 
		if (TYPE==UserType.MODERATOR) return R.drawable.user_moderator; 
		if (TYPE==UserType.CONTROLLED)  return R.drawable.user_controlled; 
		if (TYPE==UserType.WAIT)  return R.drawable.user_wait; 
		if (TYPE==UserType.SILENT)  return R.drawable.user_muted; 
		if (TYPE==UserType.OTHER)  return R.drawable.user_other; 
		if (TYPE==UserType.ADMIN)  return R.drawable.user_admin; 
		if (TYPE==UserType.ADMIN3)  return R.drawable.user_admin3; 
		if (TYPE==UserType.ADMIN4)  return R.drawable.user_admin4; 
		if (TYPE==UserType.BUG)  return R.drawable.user_bug; 
		if (TYPE==UserType.RADIO)  return R.drawable.user_radio; 
		if (TYPE==UserType.HALF_OPS)  return R.drawable.user_half_operator; 
		if (TYPE==UserType.BROADCAST)  return R.drawable.user_broadcast; 
		if (TYPE==UserType.MONITOR)  return R.drawable.user_monitor; 
		return R.drawable.user_error;
	}
	public void pic(final int id, final String pic) {
		for (final People people : list) {
			if (people.id==id) {
				people.pic(pic);
				break;
			}
		}
	}
	public void privateChatGroup(final int id) {
		for (final People people : list) {
			if (people.id==id) {
				people.privateChatGroup();
				break;
			}
		}
	}
	public void privateChatRemove(final int id) {
		for (final People people : list) {
			if (people.id==id) {
				people.removePrivateChat();
				break;
			}
		}
	}
	/**
	 * Removes the first entry with a matching id, then detaches its layout and refreshes the count
	 * on the UI thread. The break right after the removal is required: going on with the for-each
	 * loop over the changed ArrayList would throw ConcurrentModificationException.
	 */
	public void remove(final int id) {
		for (final People people : list) {
			if (people.id==id) {
				synchronized(list) {
					list.remove(people);
				}
				main.runOnUiThread (new Runnable() {
					@Override
					public void run() {
						view.removeView(people.getLayout());
						
						synchronized (list) {
							main.usersText.setText(String.format("%02d", list.size()));
						}
					}
				});
				break;
			}
		}
	}
	/**
	 * The ok button refuses text shorter than four characters, sets an error on the field and
	 * leaves the dialog open. Otherwise it writes one JSON string with the keys report, rname,
	 * rinfo and text. Any exception during that step is swallowed, and the dialog is dismissed
	 * either way.
	 */
	public void report(final String uid, final String uname, final String uinfo) {
		final Dialog dialog = new Dialog(main);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_report);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView title = (TextView) dialog.findViewById(R.id.dialog_report_title);
		title.setText("Laporkan " + uname + " (" + uid + ")");
		final EditText  edit=(EditText) dialog.findViewById(R.id.dialog_report_text);
		
		Button ok=(Button) dialog.findViewById(R.id.dialog_report_ok);
		ok.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (edit.getText().toString().length()<4) {
					edit.setError("Pesan terlalu pendek");
					return;
				}
				try {
					JSONObject j=new JSONObject();
					j.put("report", uid);
					j.put("rname", uname);
					j.put("rinfo", uinfo);
					j.put("text", edit.getText().toString());
					main.socketClient.write(j.toString());
				} catch(Exception e) {
				}
				dialog.dismiss();
			}
		});
		Button cancel=(Button) dialog.findViewById(R.id.dialog_report_cancel);
		cancel.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
	public void setPrivateChat(final int id) {
		for (final People people : list) {
			if (people.id==id) {
				people.setPrivateChat();
				break;
			}
		}
	}
	/**
	 * The flag is passed to the matching entry unchanged.
	 */
	public void showComment(final int id, final boolean b) {
		for (final People people : list) {
			if (people.id==id) {
				if (b) people.showComment(true);
				else people.showComment(false);

				break;
			}
		}
	}
	
	/**
	 * The field is set on the calling thread, while the text view is updated later on the UI
	 * thread. updateName works the same way.
	 */
	public void updateInfo(final int id, final String info) {
		for (final People people : list) {
			if (people.id==id) {
				people.info=info;
				main.runOnUiThread (new Runnable() {
					@Override
					public void run() {
						people.textViewPeopleInfo.setText(info);
					}
				});
				break;
			}
		}
	}
	public void updateName(final int id, final String name) {
		for (final People people : list) {
			if (people.id==id) {
				people.name=name;
				main.runOnUiThread (new Runnable() {
					@Override
					public void run() {
						people.textViewPeopleName.setText(name);
					}
				});
				break;
			}
		}
	}

	public void enableUpdate() {
		enabled=true;
	}

	/**
	 * Turns off add first, so that no new entries arrive during the reset. It then posts the
	 * removal of the views and the reset to "00", and empties the list right away, before the
	 * posted runnable runs.
	 */
	public void clear() {
		enabled=false;
		main.runOnUiThread (new Runnable() {
			@Override
			public void run() {
				view.removeAllViews();
				
				main.usersText.setText("00");
			}
		});
		list.clear();
	}

}
