/*
 * Shows up to five emergency rows, whose contents come from App.preference: two personal contacts,
 * a check-in contact, a travel emergency number and an embassy number. onViewCreated splits the
 * stored values into the row TextViews, and onClick later reads them back with getTextString, so
 * onClick works only after the view has been filled. Tapping a saved personal contact calls it
 * through call(), and needToSMS makes call() also send a help SMS with the location. Tapping an
 * empty slot opens the phone-contact picker; the result comes back through onActivityResult to
 * showContactConfirm, which saves "name,number" and then calls or starts check-in. Check-in and
 * check-out send an SMS to checkInNumber and flip "pref_user_checkedin", which decides which of
 * the two the slot offers next.
 */
package com.peltator.alertapp.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltator.alertapp.App;
import com.peltator.alertapp.MainActivity;
import com.peltator.alertapp.R;
import com.peltator.alertapp.preference.UserPreference;
import com.peltator.alertapp.utils.PermissionUtil;
import com.peltator.alertapp.utils.SMSUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.SEND_SMS;

/**
 * Each action that succeeds ends by calling dismiss(), so the fragment is closed after a call or
 * an SMS goes out.
 */
public class DialogPersonalContacts extends DialogFragment implements View.OnClickListener {
    /**
     * Assigned in onViewCreated and used only there to load numbers; every other read and write in
     * this class goes through App.preference.
     */
    UserPreference preference;
    ArrayList<String> numbers;
    /**
     * Only codes 1 to 3 are passed to the picker by onClick and matched in showContactConfirm's
     * switch, so a result carrying any other code saves nothing but still closes the confirm
     * dialog.
     */
    private static final int REQUEST_PICK_CONTACT_1 = 123;
    private static final int REQUEST_PICK_CONTACT_2 = 124;
    private static final int REQUEST_PICK_CONTACT_3 = 125;
    private static final int REQUEST_PICK_CONTACT_4 = 126;
    private static final int REQUEST_PICK_CONTACT_5 = 127;
    private static final int REQUEST_PICK_CONTACT_6 = 128;
    /**
     * Static, so its value is shared by every instance of this dialog. It is set in getContact
     * only when the picker is actually launched and is not read in this class.
     */
    private static int selectedContactRequest = 0;
    /**
     * Holds the number half of slot 3. It stays "" when slot 3 is empty until a contact is picked,
     * and it is the target of both check-in and check-out messages.
     */
    String checkInNumber = "";
    /**
     * Reset to false at the start of every onClick and set true only for a saved slot 1 or 2. A
     * contact newly picked for slot 1 or 2 is therefore called without the help SMS.
     */
    boolean needToSMS = false;


    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * must stay.
     */
    public DialogPersonalContacts() {
    }


    public static DialogPersonalContacts newInstance() {
        return new DialogPersonalContacts();
    }

    /**
     * Without contact permission it only asks for it and returns, so the user has to tap the row
     * again after granting. Picking from Phone.CONTENT_URI returns a URI to a phone data row,
     * whose last segment getContact(Intent) uses as the row _ID.
     */
    public static void getContact(Activity activity, int requestCode) {
        if (!PermissionUtil.haveReadContactPermission(activity)) {
            PermissionUtil.requestContactPermission(activity);
        } else {
            selectedContactRequest = requestCode;
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_dialog_personal_contacts, container, false);

        view.findViewById(R.id.viewContact1).setOnClickListener(this);
        view.findViewById(R.id.viewContact2).setOnClickListener(this);
        view.findViewById(R.id.viewContact3).setOnClickListener(this);
        view.findViewById(R.id.viewContact4).setOnClickListener(this);
        view.findViewById(R.id.viewContact5).setOnClickListener(this);
        // textDismiss has no case of its own in onClick and falls through to the default branch,
        // which dismisses.
        view.findViewById(R.id.textDismiss).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preference = new UserPreference(getActivity());
        numbers = preference.getPersonalEmergencyContacts();

        // Stored slots use "name,number", split at the last comma, so a name may hold commas. A
        // value with no comma makes contact[1] throw.
        if (App.preference.getString("pref_personal_emergency_1").length() > 0) {
            String[] contact = App.preference.getString("pref_personal_emergency_1").split(",(?=[^,]*$)");
            ((TextView) view.findViewById(R.id.textContactName1)).setText(String.format(getString(R.string.call_user), contact[0]));
            ((TextView) view.findViewById(R.id.textContactNumber1)).setText(contact[1]);
            // The number line is made visible only for slots that hold a value.
            view.findViewById(R.id.textContactNumber1).setVisibility(View.VISIBLE);
        }

        if (App.preference.getString("pref_personal_emergency_2").length() > 0) {
            String[] contact = App.preference.getString("pref_personal_emergency_2").split(",(?=[^,]*$)");
            view.findViewById(R.id.textContactNumber2).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.textContactName2)).setText(String.format(getString(R.string.call_user), contact[0]));
            ((TextView) view.findViewById(R.id.textContactNumber2)).setText(contact[1]);
        }

        if (App.preference.getString("pref_personal_emergency_3").length() > 0) {
            // Unlike slots 1 and 2, this slot puts the name part into textContactNumber3 and keeps
            // the number only in checkInNumber, while the name line shows the check-in or
            // check-out label. A value such as "Ann,555" therefore shows "Ann" and sends to "555".
            String[] contact = App.preference.getString("pref_personal_emergency_3").split(",(?=[^,]*$)");
            ((TextView) view.findViewById(R.id.textContactNumber3)).setText(contact[0]);
            // The label reflects the checked-in flag as it was when the view was built.
            if (App.preference.getBoolean("pref_user_checkedin")) {
                ((TextView) view.findViewById(R.id.textContactName3)).setText(R.string.check_out);
            } else {
                ((TextView) view.findViewById(R.id.textContactName3)).setText(R.string.check_in);
            }
            checkInNumber = contact[1];
            view.findViewById(R.id.textContactNumber3).setVisibility(View.VISIBLE);
        }

        // The travel emergency and embassy slots store a bare number with no name part, so they
        // are shown without splitting.
        if (App.preference.getString("pref_emergency").length() > 0) {
            ((TextView) view.findViewById(R.id.textContactNumber4)).setText(App.preference.getString("pref_emergency"));
            ((TextView) view.findViewById(R.id.textContactName4)).setText(R.string.call_travel_emergency);
            view.findViewById(R.id.textContactNumber4).setVisibility(View.VISIBLE);
        }

        if (App.preference.getString("pref_emergency_embassy").length() > 0) {
            ((TextView) view.findViewById(R.id.textContactNumber5)).setText(App.preference.getString("pref_emergency_embassy"));
            ((TextView) view.findViewById(R.id.textContactName5)).setText(R.string.call_travel_embassy);
            view.findViewById(R.id.textContactNumber5).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is created, for the style and theme to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 987 is the one passed by call() for CALL_PHONE. The code 989 used by
            // sendCheckinSMS() and sendCheckoutMessage() for SEND_SMS has no case here, so that
            // grant gets no message.
            case PermissionUtil.PERMISSIONS_REQUEST_CALL_PHONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Thank you for granting permission, Now you can call", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Please go to setting and grand permission for calling.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Requires the fragment's view to exist, since getView() is dereferenced, so it can only be
     * used after onCreateView has returned.
     */
    public String getTextString(int resId) {
        return ((TextView) getView().findViewById(resId)).getText().toString();
    }

    /**
     * The alert is built on the activity rather than on this fragment's view, so it is not part of
     * the dialog that dismiss() closes right after.
     */
    private void showErrorToast() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle(R.string.call_cannotbe_completed);
        builder.setMessage(R.string.call_cannotbe_completed_description);
        builder.setNegativeButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
        dismiss();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result code other than RESULT_OK, so nothing is shown or
        // saved.
        if (resultCode == Activity.RESULT_OK) {
            showContactConfirm(requestCode, data);
        }
    }

    /**
     * Lets the user check or edit the picked contact before it is stored under the slot chosen by
     * requestCode.
     */
    private void showContactConfirm(final int requestCode, Intent data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.save_contact);

        View viewInflated = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_contact_confirm, null, false);
        final EditText name = (EditText) viewInflated.findViewById(R.id.inputName);
        final EditText number = (EditText) viewInflated.findViewById(R.id.inputNumber);

        String contacts = getContact(data);
        // getContact returns "" when nothing matched, and splitting "" gives a single element, so
        // both fields are then left empty to be typed in.
        String[] contactParts = contacts.split(",(?=[^,]*$)");
        name.setText(contactParts[0]);
        number.setText(contactParts.length > 1 ? contactParts[1] : "");

        builder.setView(viewInflated);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                // Builder buttons close the dialog after onClick runs, so a failed name or number
                // check shows its toast and the typed values are lost; the user has to tap the row
                // again.
                if (name.getText().length() > 0) {
                    if (number.getText().length() > 0) {
                        // Joined with a comma to match the format onViewCreated splits at the
                        // last comma.
                        String contactData = name.getText().toString() + "," + number.getText().toString();
                        // Slots 1 and 2 save and then call the number, with needToSMS still false
                        // from onClick. Slot 3 saves and then continues straight into check-out or
                        // check-in.
                        switch (requestCode) {
                            case REQUEST_PICK_CONTACT_1:
                                App.preference.savePreference("pref_personal_emergency_1", contactData);
                                call(number.getText().toString());
                                break;
                            case REQUEST_PICK_CONTACT_2:
                                App.preference.savePreference("pref_personal_emergency_2", contactData);
                                call(number.getText().toString());
                                break;
                            case REQUEST_PICK_CONTACT_3:
                                App.preference.savePreference("pref_personal_emergency_3", contactData);
                                // The field must be updated here because onViewCreated does not
                                // run again, and the check-in path reads checkInNumber rather than
                                // the preference.
                                checkInNumber = number.getText().toString();
                                if (App.preference.getBoolean("pref_user_checkedin")) {
                                    sendCheckoutMessage(checkInNumber);
                                } else {
                                    showCheckinDialog();
                                }
                                break;
                        }
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), "Please enter valid mobile number", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please enter a name", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Looks up the picked phone row by matching _ID to the last path segment of the returned URI.
     * For example, a URI ending in "/42" queries _ID = "42" and yields "name,number" from the
     * first row. It returns "" when data is null, the cursor is null or no row matches.
     */
    private String getContact(Intent data) {
        String contact = "";
        if (data != null) {
            Uri uri = data.getData();
            Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{uri.getLastPathSegment()}, null);
            // Returning here without close() is fine, because there is no cursor to close.
            if (cursor == null) {
                return "";
            } else if (cursor.getCount() >= 1) {
                if (cursor.moveToFirst()) {
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    contact = name + "," + number;
                }
            }
            // Reached whether or not a row matched, so the cursor is closed on both paths.
            cursor.close();
        }
        System.out.println(contact);
        return contact;
    }

    @Override
    public void onClick(View v) {
        // Cleared first so a help SMS is sent only when this tap chooses one.
        needToSMS = false;
        switch (v.getId()) {
            case R.id.viewContact1:
                // A saved slot calls the number shown in the view, which onViewCreated filled from
                // the same preference. An empty slot opens the picker instead.
                if (App.preference.getString("pref_personal_emergency_1").length() > 0) {
                    needToSMS = true;
                    call(getTextString(R.id.textContactNumber1));
                } else {
                    getContact(getActivity(), REQUEST_PICK_CONTACT_1);
                }
                break;
            case R.id.viewContact2:
                if (App.preference.getString("pref_personal_emergency_2").length() > 0) {
                    needToSMS = true;
                    call(getTextString(R.id.textContactNumber2));
                } else {
                    getContact(getActivity(), REQUEST_PICK_CONTACT_2);
                }
                break;
            case R.id.viewContact3:
                // A saved slot sends check-out when the user is checked in; otherwise it asks for
                // check-in details first. An empty slot opens the picker.
                if (App.preference.getString("pref_personal_emergency_3").length() > 0) {
                    if (App.preference.getBoolean("pref_user_checkedin")) {
                        sendCheckoutMessage(checkInNumber);
                    } else {
                        showCheckinDialog();
                    }
                } else {
                    getContact(getActivity(), REQUEST_PICK_CONTACT_3);
                }
                break;
            // A saved number is called at once. If none is saved, the dialog saves whatever was
            // typed, even an empty string, and then calls it.
            case R.id.viewContact4:
                if (App.preference.getString("pref_emergency").length() > 0) {
                    call(getTextString(R.id.textContactNumber4));
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setTitle(R.string.call_travel_emergency);
                    LinearLayout layout = new LinearLayout(getActivity());
                    Resources r = getResources();
                    // Converts 20 dp to pixels for the current screen density. At density 2.0 this
                    // gives 40 px; intValue truncates any fraction.
                    Float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
                    layout.setPadding(px.intValue(), px.intValue(), px.intValue(), px.intValue());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    final EditText input = new EditText(getActivity());
                    TextView info = new TextView(getActivity());
                    info.setText(R.string.travel_emergency);
                    // Pre-filled with whatever the number view currently holds; it has no saved
                    // value to show here.
                    input.setText(getTextString(R.id.textContactNumber4));
                    input.setInputType(InputType.TYPE_CLASS_PHONE);
                    layout.addView(info);
                    layout.addView(input);
                    builder1.setView(layout);
                    builder1.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            App.preference.savePreference("pref_emergency", input.getText().toString());
                            call(input.getText().toString());
                        }
                    });
                    builder1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder1.show();
                }
                break;
            // Unlike slot 4, this dialog is shown even when a number is saved, so the user can
            // adjust it, for example by adding an international code, before calling.
            case R.id.viewContact5:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                if (App.preference.getString("pref_emergency_embassy").length() > 0) {
                    builder2.setTitle(R.string.call_travel_embassy);
                } else {
                    builder2.setTitle(R.string.embassy);
                }
                LinearLayout layout = new LinearLayout(getActivity());
                Resources r = getResources();
                Float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
                layout.setPadding(px.intValue(), px.intValue(), px.intValue(), px.intValue());
                layout.setOrientation(LinearLayout.VERTICAL);
                final EditText input = new EditText(getActivity());
                TextView info = new TextView(getActivity());
                // The hint about international codes is shown only once a number is saved;
                // otherwise the info line is removed from the layout.
                if (App.preference.getString("pref_emergency_embassy").length() > 0) {
                    info.setText(R.string.add_intl_code_if_needed);
                } else {
                    info.setVisibility(View.GONE);
                }
                input.setText(getTextString(R.id.textContactNumber5));
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                layout.addView(info);
                layout.addView(input);
                builder2.setView(layout);
                builder2.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A number is stored only when none was saved before. Editing a saved
                        // number changes the call just made but not the stored value; for example,
                        // changing a saved "123" to "+44123" dials "+44123" but keeps "123".
                        if (App.preference.getString("pref_emergency_embassy").length() <= 0) {
                            App.preference.savePreference("pref_emergency_embassy", input.getText().toString());
                        }
                        call(input.getText().toString());
                    }
                });
                builder2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder2.show();
                break;
            // Handles textDismiss and any other view that is routed here.
            default:
                dismiss();
                break;
        }
    }

    /**
     * Collects name, subject and note, pre-filling the name from the last check-in.
     */
    private void showCheckinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.check_in);

        View viewInflated = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_ask_checkin_details, null, false);
        final EditText name = (EditText) viewInflated.findViewById(R.id.inputName);
        final EditText subject = (EditText) viewInflated.findViewById(R.id.inputSubject);
        final EditText note = (EditText) viewInflated.findViewById(R.id.inputNote);

        builder.setView(viewInflated);

        name.setText(App.preference.getString("pref_user_name"));

        builder.setPositiveButton(R.string.check_in, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                // If the flag was set between opening this dialog and pressing the button, it
                // checks out instead of checking in again.
                if (App.preference.getBoolean("pref_user_checkedin")) {
                    sendCheckoutMessage(checkInNumber);
                } else {
                    dialog.dismiss();
                    // The values are saved before sendCheckinSMS because that method reads them
                    // back from preferences, not from these fields.
                    App.preference.savePreference("pref_user_name", name.getText().toString());
                    App.preference.savePreference("pref_user_subject", subject.getText().toString());
                    App.preference.savePreference("pref_user_note", note.getText().toString());
                    sendCheckinSMS(checkInNumber);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Builds a multi-line message of name, subject, note, 12-hour time, weekday with
     * day/month/year, and the location from MainActivity, then sends it to the given number.
     */
    private void sendCheckinSMS(String number) {
        if (ActivityCompat.checkSelfPermission(getContext(), SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{SEND_SMS}, PermissionUtil.PERMISSIONS_REQUEST_SEND_SMS);
        } else {
            StringBuilder builder = new StringBuilder();
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd/MM/yyyy");
            Calendar calendar = Calendar.getInstance();

            String name = App.preference.getString("pref_user_name");
            String subject = App.preference.getString("pref_user_subject");
            String note = App.preference.getString("pref_user_note");
            // Calendar.AM_PM is 0 for AM and 1 for PM. The time is printed on the 12-hour clock,
            // so 14:05 shows as "2:05 PM".
            int amPm = calendar.get(Calendar.AM_PM);

            builder.append("Check-In from ").append(name).append(" @Alert App").append("\n").append("----------------------").append("\n").append("Subject : ").append(subject).append("\n").append("Notes : ").append(note).append("\n").append("Time : ").append(new SimpleDateFormat("h:mm").format(calendar.getTime())).append(amPm == 0 ? " AM" : " PM").append("\n").append("Date : ").append(sdf.format(new Date(calendar.getTimeInMillis()))).append("\n").append("Location : ").append(getCurrentLocation());
            SMSUtil.sendSMS(getActivity(), number, builder.toString());

            // The flag is set only after the SMS is handed to SMSUtil; when permission is missing
            // the state is left unchanged.
            App.preference.savePreference("pref_user_checkedin", true);
            dismiss();
        }
    }

    private void sendCheckoutMessage(String number) {
        // Without SEND_SMS it only requests it under code 989, as check-in does. Nothing is sent
        // and the user stays checked in.
        if (ActivityCompat.checkSelfPermission(getContext(), SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{SEND_SMS}, PermissionUtil.PERMISSIONS_REQUEST_SEND_SMS);
        } else {
            StringBuilder builder = new StringBuilder();
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd/MM/yyyy");
            Calendar calendar = Calendar.getInstance();

            String name = App.preference.getString("pref_user_name");
            String subject = App.preference.getString("pref_user_subject");
            String note = App.preference.getString("pref_user_note");
            int amPm = calendar.get(Calendar.AM_PM);

            // Uses the same layout as the check-in message but reads the name, subject and note
            // saved at check-in, since check-out asks for no new details.
            builder.append("Check-Out from ").append(name).append(" @Alert App").append("\n").append("----------------------").append("\n").append("Subject : ").append(subject).append("\n").append("Notes : ").append(note).append("\n").append("Time : ").append(new SimpleDateFormat("h:mm").format(calendar.getTime())).append(amPm == 0 ? " AM" : " PM").append("\n").append("Date : ").append(sdf.format(new Date(calendar.getTimeInMillis()))).append("\n").append("Location : ").append(getCurrentLocation());
            SMSUtil.sendSMS(getActivity(), number, builder.toString());

            // Clearing the flag makes the next tap on slot 3 start a new check-in.
            App.preference.savePreference("pref_user_checkedin", false);
            dismiss();
        }
    }

    public void navigateToLocation(View view) {

    }

    /**
     * Without CALL_PHONE it only requests the permission; no call or SMS happens and the dialog
     * stays open for another tap. With the permission it places the call, sends the help SMS to
     * the same number when needToSMS is set, and then closes.
     */
    private void call(String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        if (ActivityCompat.checkSelfPermission(getContext(), CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{CALL_PHONE}, PermissionUtil.PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            startActivity(callIntent);
            if (needToSMS) {
                SMSUtil.sendSMS(getActivity(), number, "Please help me, My location : " + getCurrentLocation());
            }
            dismiss();
        }
    }

    /**
     * The cast requires the dialog to be hosted by MainActivity; any other host throws
     * ClassCastException when a message is built.
     */
    private String getCurrentLocation() {
        return ((MainActivity) getActivity()).getCurrentLocation();
    }
}
