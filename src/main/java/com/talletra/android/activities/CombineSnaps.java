/*
 * Lets the user pick up to nine snap files and hands their paths to SnapManager.CombinedSnapList.
 * Each of nine buttons is paired by position with one of nine text fields. A tap records the
 * button in currentsnapbutton and opens FileDialog in the SnapFiles folder; when the picker
 * returns, the path goes into the paired field. "Done" gathers the non-empty fields whose files
 * exist, in field order 1 to 9, then closes the activity; "Cancel" closes it without touching
 * SnapManager.
 */
package com.talletra.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.talletra.android.R;
import com.talletra.android.utils.SnapManager;

import java.io.File;
import java.util.ArrayList;

public class CombineSnaps extends SherlockActivity {
	
	public static int THEME = R.style.Theme_Sherlock_Light;
	private Button snapbutton1,snapbutton2,snapbutton3,snapbutton4,snapbutton5,snapbutton6,snapbutton7,snapbutton8,snapbutton9; 
	
	private EditText snap1,snap2,snap3,snap4,snap5,snap6,snap7,snap8,snap9;
	
	/**
	 * Request code sent with the picker and checked again in onActivityResult. It is also passed
	 * as the picker's SELECTION_MODE extra.
	 */
	private int REQUEST_LOAD = 1;
	
	/**
	 * Remembers which button opened the picker, because the activity result does not say which one
	 * it was.
	 */
	private Button currentsnapbutton;
	
	/**
	 * Collects the chosen paths. createSnapList sets it to null when nothing valid was entered.
	 */
	private ArrayList<String> snaplist = new ArrayList<String>();
	
	public boolean onOptionsItemSelected(MenuItem item) {
        String current = item.getTitle().toString();

        // If no field holds an existing file, snaplist is null and CombinedSnapList keeps its
        // previous value. The activity finishes in both cases.
        if (current.equals("Done")) {
        	createSnapList();
        		if (snaplist != null)
        			SnapManager.CombinedSnapList = snaplist;
        		this.finish();
        } else if (current.equals("Cancel")) {
    		this.finish();
        }
        return true;
    }
	
	 public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		 if (THEME == R.style.Theme_Sherlock_Light) {
			 
		 }
		 menu.add("Done")
			.setIcon(R.drawable.ic_action_done)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		 menu.add("Cancel")
         	.setIcon(R.drawable.ic_cancel)
         	.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		 
		 
	     return true;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.combinesnaps);
		
		snapbutton1 = (Button)findViewById(R.id.snapbutton1);
		setClickListener(snapbutton1);
		snapbutton2 = (Button)findViewById(R.id.snapbutton2);
		setClickListener(snapbutton2);
		snapbutton3 = (Button)findViewById(R.id.snapbutton3);
		setClickListener(snapbutton3);
		snapbutton4 = (Button)findViewById(R.id.snapbutton4);
		setClickListener(snapbutton4);
		snapbutton5 = (Button)findViewById(R.id.snapbutton5);
		setClickListener(snapbutton5);
		snapbutton6 = (Button)findViewById(R.id.snapbutton6);
		setClickListener(snapbutton6);
		snapbutton7 = (Button)findViewById(R.id.snapbutton7);
		setClickListener(snapbutton7);
		snapbutton8 = (Button)findViewById(R.id.snapbutton8);
		setClickListener(snapbutton8);
		snapbutton9 = (Button)findViewById(R.id.snapbutton9);
		setClickListener(snapbutton9);
		
		snap1 = (EditText)findViewById(R.id.snapeditText1);
		snap2 = (EditText)findViewById(R.id.snapeditText2);
		snap3 = (EditText)findViewById(R.id.snapeditText3);
		snap4 = (EditText)findViewById(R.id.snapeditText4);
		snap5 = (EditText)findViewById(R.id.snapeditText5);
		snap6 = (EditText)findViewById(R.id.snapeditText6);
		snap7 = (EditText)findViewById(R.id.snapeditText7);
		snap8 = (EditText)findViewById(R.id.snapeditText8);
		snap9 = (EditText)findViewById(R.id.snapeditText9);
		
	}
	
	private void setClickListener(final Button b) {
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This must be set before the picker starts, so that onActivityResult knows which
				// text field to fill.
				currentsnapbutton = b;
				startFileDialog(REQUEST_LOAD);
				
			}
		});
	}
	
	private void startFileDialog(int requestcode) {
		// The picker browses under SnapManager.BaseDir, so it opens only when external storage is
		// mounted. Otherwise a one-button alert is shown.
		if (SnapManager.isExternalMounted()) {
			Intent intent = new Intent(this, FileDialog.class);
			intent.putExtra("START_PATH", SnapManager.BaseDir+"/SnapFiles");

			// can user select directories or not
			intent.putExtra("CAN_SELECT_DIR", false);

			intent.putExtra("SELECTION_MODE", requestcode);

			SnapManager.ImportImage = false;

			startActivityForResult(intent, requestcode);
		} else {
			showDialog("SD Card not present.");
		}
	}
	
	private void showDialog(String Message) {
		new AlertDialog.Builder(this)
				.setMessage(Message)
				.setCancelable(false)
				.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SnapManager.ImportImage = false;
		if (resultCode == RESULT_OK) {

			// A result with any request code other than REQUEST_LOAD is ignored after this read.
			String filePath = data.getStringExtra("RESULT_PATH");
			if (requestCode == REQUEST_LOAD) {
				Toast.makeText(this, "Selected " + filePath,
						Toast.LENGTH_SHORT).show();
				setText(filePath, currentsnapbutton);
			}
		}
	}
	
	private void setText(String text, Button b) {
		// Buttons are compared by identity. If b is null or is not one of the nine buttons, no
		// field changes.
		if (b == snapbutton1)
			snap1.setText(text);
		else if (b == snapbutton2)
			snap2.setText(text);
		else if (b == snapbutton3)
			snap3.setText(text);
		else if (b == snapbutton4)
			snap4.setText(text);
		else if (b == snapbutton5)
			snap5.setText(text);
		else if (b == snapbutton6)
			snap6.setText(text);
		else if (b == snapbutton7)
			snap7.setText(text);
		else if (b == snapbutton8)
			snap8.setText(text);
		else if (b == snapbutton9)
			snap9.setText(text);
	}
	
	 @Override 
	 public void onBackPressed() { 
		 super.onBackPressed(); 
	 }
	 
	 private void createSnapList(){
		 addToList(snaplist, snap1);
		 addToList(snaplist, snap2);
		 addToList(snaplist, snap3);
		 addToList(snaplist, snap4);
		 addToList(snaplist, snap5);
		 addToList(snaplist, snap6);
		 addToList(snaplist, snap7);
		 addToList(snaplist, snap8);
		 addToList(snaplist, snap9);
		 
		 // Ten characters or blank entries never reach the list. For example, if only fields 2 and
		 // 5 hold existing files, the list is [path2, path5]. An empty list becomes null so the
		 // caller can tell that nothing was chosen.
		 if (snaplist.size() == 0)
			 snaplist = null;
	 }
	 
	 private void addToList(ArrayList<String> al, EditText ed) {
		 // A field is skipped if it is empty or its path names no existing file. A mistyped path
		 // is dropped without any message.
		 if (!ed.getText().toString().equals(""))
		 	if (new File(ed.getText().toString()).exists())
		 		snaplist.add(ed.getText().toString());
	 }

}
