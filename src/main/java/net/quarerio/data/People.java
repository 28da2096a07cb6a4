/*
 * Represents one participant in a channel list and owns the row view that displays them. The
 * constructor inflates a photo or plain row layout, fills in name, info, code and badge icons, and
 * wires a row tap to click(). click() builds a command menu from RunConfig permissions and the
 * person's current type, then sends the chosen command as JSON through main.socketClient. Type
 * changes aimed at operators or moderators, and promotions to operator, pass through confirm()
 * first. Methods that touch views post their work with runOnUiThread, while type, imgId and
 * sameGroupPrivateChat hold state that click() and confirm() read later.
 */
package net.quarerio.data;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import app.ui.handlers.DialogDismissListener;

import java.util.ArrayList;
import java.util.UUID;

import dialog.DismissClickListener;
import app.ui.ImageDialog;

import net.quarerio.MainActivity;
import net.quarerio.R;

import org.json.JSONObject;

public class People {
    public int id;
    public String name;
    public String info;
    public String code;
    public String picture;
    public String badges;
    /**
     * Current user type code; it starts at 0, is replaced by changeType, and decides which
     * commands click() offers.
     */
    public int type = 0;
    /**
     * True while the person is in the same private chat group; it suppresses the entry click()
     * adds for a non-empty RunConfig.privateChatKey.
     */
    public boolean sameGroupPrivateChat = false;
    public TextView textViewPeopleName;
    public TextView textViewPeopleInfo;
    public TextView textViewPeopleId;
    public ImageView imageViewRowPeopleProfile;
    public ImageView imageViewRowPeopleProfileLayer;
    public LinearLayout comment;
    /**
     * Last visibility applied to the comment container, so showComment can skip posting a change
     * that is already in place.
     */
    boolean commentShow = false;
    /**
     * Root view of this person's row; it is built once in the constructor and returned by
     * getLayout.
     */
    private LinearLayout row;
    MainActivity main;
    /**
     * Drawable resource for the current type, looked up in changeType and reused as the confirm
     * dialog icon.
     */
    int imgId = 0;
    /**
     * Set only when the photo layout is used; it stays null for plain rows.
     */
    ImageView pictureView;

    /**
     * Prefixes RunConfig.bLoc to the relative path, so a badge "x.png" is fetched from bLoc
     * followed by "x.png".
     */
    public static void loadBadgeImage(final String path, final ImageView i) {
        Picasso.get().load(RunConfig.bLoc+path).into(i);
    }

    /**
     * Does nothing on plain rows, where pictureView is null, and ignores any loading exception.
     */
    private void setPictureView(String path) {
        try {
            if (pictureView != null) {
                Picasso.get().load(path).into(pictureView);
            }
        } catch (Exception e) {}
    }

    /**
     * Both peoplePicture and peopleBadges must be non-null, since their length() is read; an empty
     * string means no photo and no badges.
     */
    public People(final MainActivity ma, final int peopleId, String peopleName, String peopleInfo, int peopleType, String peopleCode, String peoplePicture, final String peopleBadges) {
        main = ma;
        id = peopleId;
        name = peopleName;
        info = peopleInfo;
        code = peopleCode;
        picture = peoplePicture;
        badges = peopleBadges;

        // The photo layout is used only when a picture path exists and photos are enabled for the
        // list; otherwise the plain layout is inflated and no photo is loaded.
        if (peoplePicture.length() >0 && RunConfig.showPhotoOnList) {
            row = (LinearLayout) main.inflater.inflate(R.layout.row_people_picture, null);
            pictureView = (ImageView) row.findViewById(R.id.picture_view);

            // Tapping the photo opens a square photo dialog and, if connected, sends a request
            // naming this person's id.
            pictureView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MainActivity activity = main;
                    int targetId = id;
                    ImageDialog dialog = new ImageDialog(main);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_photo);
                    dialog.activity = activity;
                    // only one dialog stays open at a time
                    try {
                        Dialog previous = activity.imageDialog;
                        if (previous != null) {
                            previous.dismiss();
                        }
                    } catch (Exception e) {}
                    // Registering the new dialog on the activity lets the next tap dismiss it in
                    // turn.
                    dialog.activity.imageDialog = dialog;
                    ImageView photo = (ImageView) dialog.findViewById(R.id.photo);
                    dialog.photo = photo;
                    // Integer division happens first, so a 1080-pixel screen gives 1080 / 100 * 80
                    // = 800 pixels rather than 864; the height copies the width to keep the photo
                    // square.
                    photo.getLayoutParams().width = dialog.activity.screenWidth / 100 * 80;
                    photo.getLayoutParams().height = photo.getLayoutParams().width;
                    ((Button) dialog.findViewById(R.id.dialog_photo_cancel)).setOnClickListener(new DismissClickListener(8, dialog));
                    if (dialog.activity.socketClient.isConnected()) {
                        // The token is the first dash-separated group of a random UUID, eight hex
                        // characters. It is kept in RunConfig.picbUniq and sent as uniq beside the
                        // person's id. When disconnected no request is sent, but the dialog still
                        // opens.
                        RunConfig.picbUniq = UUID.randomUUID().toString().split("-")[0];
                        try {
                            JSONObject json = new JSONObject();
                            json.put("picb", targetId);
                            json.put("uniq", RunConfig.picbUniq);
                            dialog.activity.socketClient.write(json.toString());
                        } catch (Exception e) {}
                    }
                    dialog.setOnDismissListener(new DialogDismissListener(6, dialog));
                    dialog.show();
                }
            });

            // The initial photo load is posted to the UI thread, and any failure is swallowed,
            // leaving the view empty.
            ma.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Picasso.get().load(peoplePicture).into(pictureView);

                    } catch (Exception e) {
                    }
                }
            });
        } else {
            row = (LinearLayout) main.inflater.inflate(R.layout.row_people, null);
        }

        // Both layouts must contain these view ids, because the lookups below run after either
        // branch.
        textViewPeopleName = (TextView) row.findViewById(R.id.textViewPeopleName);
        textViewPeopleName.setText(peopleName);

        textViewPeopleInfo = (TextView) row.findViewById(R.id.textViewPeopleInfo);
        textViewPeopleInfo.setText(peopleInfo);

        textViewPeopleId = (TextView) row.findViewById(R.id.textViewPeopleId);
        textViewPeopleId.setText(peopleCode);

        imageViewRowPeopleProfile = (ImageView) row.findViewById(R.id.imageViewRowPeopleProfile);
        imageViewRowPeopleProfileLayer = (ImageView) row.findViewById(R.id.imageViewRowPeopleProfileLayer);
        comment = (LinearLayout) row.findViewById(R.id.comment);

        // Badges arrive as one string of relative paths separated by ">", and empty pieces are
        // skipped: "a.png>>b.png" yields two badge icons. Each badge inflates its own small row
        // and is added to the container with id b. Inside the loop the local row shadows the
        // field, so the field keeps pointing at the person's row.
        if (peopleBadges.length()>0) {
            LinearLayout b = (LinearLayout) row.findViewById(R.id.b);
            String[] base = peopleBadges.split(">");
            for (String url:base) {
                if (url.length()>0) {
                    LinearLayout row = (LinearLayout) main.inflater.inflate(R.layout.row_b,
                            null);
                    ImageView icon = (ImageView) row.findViewById(R.id.icon);
                    icon.setAdjustViewBounds(true);

                    try {
                        main.runOnUiThread(() -> loadBadgeImage(url, icon));
                    } catch (Exception e) {

                    }
                    b.addView(row);
                }
            }
        }


        // A tap anywhere on the row opens the command menu.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click();
            }
        });

        // Runs after all views are found so the type icon can be set; it also fills imgId for
        // confirm().
        changeType(peopleType);

    }

    /**
     * Clears the overlay layer to transparent without touching sameGroupPrivateChat, unlike
     * removePrivateChat.
     */
    public void back() {
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageViewRowPeopleProfileLayer.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    /**
     * The drawable id is looked up on the calling thread and only the view update is posted. As a
     * result, type and imgId change immediately, while the icon changes later on the UI thread.
     */
    public void changeType(int peopleType) {
        type = peopleType;
        imgId = main.socketClient.peoples.getDrawableId(peopleType);
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               imageViewRowPeopleProfile.setBackgroundResource(imgId);
            }
        });

    }


    /**
     * Entries are added in a fixed order: the private chat entry first, then the permission-gated
     * commands, the report entry, and Info last. Each label string added here is also the text
     * matched in the selection handler below, so the two must stay identical.
     */
    public void click() {
        ArrayList<String> listCommand = new ArrayList<>();

        // This entry is offered only when this user holds a non-empty private chat key and the
        // person is not already in the same group.
        if (RunConfig.privateChatKey.length() > 0) {
            if (!sameGroupPrivateChat) {
                listCommand.add("Undang percakapan pribadi");
            }
        }

        if (RunConfig.getAllowCommand()) {
            //punya hak command

            //hang up
            if (id != RunConfig.getId()) {
                listCommand.add("Hang Up");
            }

            // canAllow gates the type-change entries. It holds for voice, controlled, wait and
            // silent targets, for operator or moderator targets other than oneself when allowToOps
            // is set, and for oneself when allowToSelf is set. For example, a moderator other than
            // oneself with allowToOps off gives false, so Hang Up and Operator are the only
            // command-rights entries offered.
            boolean canAllow = false;
            if (type == UserType.VOICE || type == UserType.CONTROLLED || type == UserType.WAIT || type == UserType.SILENT) {
                canAllow = true;
            }

            if ((type == UserType.OPERATOR || type == UserType.MODERATOR) && RunConfig.allowToOps && id != RunConfig.getId()) {
                canAllow = true;
            }

            if (id == RunConfig.getId() && RunConfig.allowToSelf) {
                canAllow = true;
            }

            if (canAllow) {

                {
                    // Each type-change entry needs its own RunConfig switch and is left out when
                    // the person already has that type. For example, a waiting person with
                    // allowWait and allowVoice set sees Voice but not Wait.
                    if (RunConfig.allowWait) {
                        if (type != UserType.WAIT) {
                            listCommand.add("Wait");
                        }
                    }
                    if (RunConfig.allowSilent) {
                        if (type != UserType.SILENT) {
                            listCommand.add("Silent");
                        }
                    }
                    if (RunConfig.allowControl) {
                        if (type != UserType.CONTROLLED ) {
                            listCommand.add("Controlled");
                        }
                    }

                    if (RunConfig.allowVoice) {
                        if (type != UserType.VOICE ) {
                            listCommand.add("Voice");
                        }
                    }

                }


            }

            //moderator
            if (type == UserType.OPERATOR) {
                listCommand.add("Moderator");
            } else if ((RunConfig.allowOp && canAllow) || type == UserType.MODERATOR) {
                listCommand.add("Operator");
            }


        } // punya hak command end

        //laporkan
        if (RunConfig.getId() != id) {
            if (RunConfig.allowReport) {
                listCommand.add("Laporkan");
            }
        }

        listCommand.add("Info");
        

        // Info is always added, so this test always passes; the list is copied into an array
        // because setItems takes a CharSequence array.
        if (listCommand.size()>0) {
            CharSequence[] listSelect = new CharSequence[listCommand.size()];
            int x = 0;
            while (x < listCommand.size()) {
                listSelect[x] = listCommand.get(x);
                x++;
            }


            AlertDialog.Builder alert = new AlertDialog.Builder(main);

            alert.setTitle(name);
            alert.setIcon(main.socketClient.peoples.getDrawableId(type));
            alert.setItems(listSelect, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen label selects the command; while the socket is disconnected
                    // nothing is sent and report is not called.
                    String select = listSelect[which].toString();
                    if (main.socketClient.isConnected()) {
                        if (select.equals("Undang percakapan pribadi")) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("inviteprivatechat", id);
                                main.socketClient.write(json.toString());
                            } catch (Exception e) {

                            }
                        } else if (select.equals("Hang Up")) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("hangup", id);
                                main.socketClient.write(json.toString());
                            } catch (Exception e) {

                            }
                        } else if (select.equals("Voice")) {
                            // For operator or moderator targets the Voice change waits for
                            // confirmation; other targets get it sent immediately. Controlled,
                            // Silent and Wait below follow the same rule.
                            String message = "";

                            try {
                                JSONObject json = new JSONObject();
                                json.put("ctype", UserType.VOICE);
                                json.put("id", id);
                                message = json.toString();
                            } catch (Exception e) {

                            }

                            //jika target moderator or op pending
                            if (type == UserType.OPERATOR || type == UserType.MODERATOR) {
                                //pending
                                confirm("Konfirmasi Voice", name, message, "Voice");
                            } else {
                                main.socketClient.write(message);
                            }
                        } else if (select.equals("Operator")) {

                            // Operator reverses the rule: an operator or moderator target is
                            // switched at once, while promoting any other type needs confirmation.
                            String message = "";
                            try {
                                JSONObject json = new JSONObject();
                                json.put("ctype", UserType.OPERATOR);
                                json.put("id", id);
                                message = json.toString();
                            } catch (Exception e) {

                            }

                            if (type == UserType.OPERATOR || type == UserType.MODERATOR) {
                                main.socketClient.write(message);
                            } else {
                                //pending
                                confirm("Konfirmasi Operator", name, message, "Operator");
                            }
                        }  else if (select.equals("Moderator")) {
                            // Moderator is offered only to operators, so it is sent without
                            // confirmation.
                            try {
                                JSONObject json = new JSONObject();
                                json.put("ctype", UserType.MODERATOR);
                                json.put("id", id);
                                main.socketClient.write(json.toString());
                            } catch (Exception e) {

                            }
                        } else if (select.equals("Controlled")) {
                            String message = "";
                            try {
                                JSONObject json = new JSONObject();
                                json.put("ctype", UserType.CONTROLLED);
                                json.put("id", id);
                                message = json.toString();
                            } catch (Exception e) {

                            }



                            //jika target moderator or op pending
                            if (type == UserType.OPERATOR || type == UserType.MODERATOR) {
                                //pending
                                confirm("Konfirmasi Controlled", name, message, "Controlled");
                            } else {
                                main.socketClient.write(message);
                            }
                        }  else if (select.equals("Silent")) {

                            String message = "";
                            try {
                                JSONObject json = new JSONObject();
                                json.put("ctype", UserType.SILENT);
                                json.put("id", id);
                                message = json.toString();
                            } catch (Exception e) {

                            }



                            //jika target moderator or op pending
                            if (type == UserType.OPERATOR || type == UserType.MODERATOR) {
                                //pending
                                confirm("Konfirmasi Silent", name, message, "Silent");
                            } else {
                                main.socketClient.write(message);
                            }
                        }

                        else if (select.equals("Wait")) {
                            String message = "";
                            try {
                                JSONObject json = new JSONObject();
                                json.put("ctype", UserType.WAIT);
                                json.put("id", id);
                                message = json.toString();
                            } catch (Exception e) {

                            }

                            //jika target moderator or op pending
                            if (type == UserType.OPERATOR || type == UserType.MODERATOR) {
                                //pending
                                confirm("Konfirmasi Wait", name, message, "Wait");
                            } else {
                                main.socketClient.write(message);
                            }
                        }  else if (select.equals("Info")) {
                            try {
                                // A fresh UUID is stored in RunConfig.infoUniq but is not part of
                                // the request, which carries the person's id and the current
                                // channel under ch.
                                RunConfig.infoUniq = UUID.randomUUID().toString();
                                JSONObject json = new JSONObject();
                                json.put("getinfo", id);
                                json.put("ch", main.currentChannel);
                                main.socketClient.write(json.toString());
                            } catch (Exception e) {

                            }
                        } else if (select.equals("Laporkan")) {
                            // Reporting is delegated to peoples.report with this person's code,
                            // name and info, instead of writing to the socket here.
                            main.socketClient.peoples.report(code, name, info);
                        }
                    }


                }

            });
            AlertDialog levelDialog = alert.create();
            levelDialog.show();
        }
    }

    /**
     * Shows a dialog with the person's name as its message and the last icon set by changeType.
     * The positive button, labelled with action, writes the prebuilt message, and Batal only
     * closes the dialog. A write exception is ignored, so a failed send gives no feedback.
     */
    public void confirm(String title, String name, String message, String action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(main);
        builder.setIcon(imgId);
        builder.setTitle(title);

        final String data = message;
        builder.setMessage(name);
        builder.setPositiveButton(action, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    main.socketClient
                            .write(data);
                } catch (Exception e) {

                }

            }
        });

        builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Returns the same row view every time; it is built only once, in the constructor.
     */
    public LinearLayout getLayout() {
        return row;
    }

    /**
     * Records the new path even on plain rows, where setPictureView finds no photo view and
     * nothing is shown.
     */
    public void pic(final String path) {
        picture = path;

        main.runOnUiThread(() -> setPictureView(path));
    }

    /**
     * Marks the person as in the same private chat group, which drops the private chat entry from
     * click(), and shows the group overlay.
     */
    public void privateChatGroup() {
        sameGroupPrivateChat = true;
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageViewRowPeopleProfileLayer.setBackgroundResource(R.drawable.private_chat_group);
            }
        });
    }

    /**
     * Clears both the group flag and the overlay, so click() offers the private chat entry again
     * when a key is set.
     */
    public void removePrivateChat() {
        sameGroupPrivateChat = false;
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageViewRowPeopleProfileLayer.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    /**
     * Shows the private chat overlay but leaves the flag false, so click() still offers the
     * private chat entry.
     */
    public void setPrivateChat() {
        sameGroupPrivateChat = false;
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageViewRowPeopleProfileLayer.setBackgroundResource(R.drawable.private_chat);
            }
        });
    }

    /**
     * Compares with the last applied state and posts only a real change; GONE removes the
     * container from layout rather than just hiding it. commentShow is updated inside the posted
     * runnable, so it changes only after the UI thread has run it.
     */
    public void showComment(final boolean show) {
        if (show != commentShow) {
            main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        comment.setVisibility(View.VISIBLE);
                    } else {
                        comment.setVisibility(View.GONE);
                    }

                    commentShow = show;
                }
            });

        }
    }
}
