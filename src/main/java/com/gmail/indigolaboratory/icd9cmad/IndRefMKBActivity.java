/*
 * Browses a hierarchical code list served by RefProvider: each row has a code, a name, a parent id
 * and a has-children flag, and a row can be marked as one of the user's chooses. Each screen is a
 * QueryHolder state. The state on screen is held in mCurrentQuery, and the states the user can
 * return to are pushed onto the mQueries stack. GoBack pops a state and re-runs its query. Every
 * Show method builds a managed cursor, wraps it in a RefAdapter, sets that adapter on the list,
 * redraws the title bar through ShowTitle and moves focus to the list. RefAdapter binds each row
 * and sends clicks back into the activity, and it reads mCurrentQuery to pick the row to
 * highlight. Navigation handlers call fillCurrentPosition first, so the state being left keeps the
 * selection and scroll the user had.
 */
package com.gmail.indigolaboratory.icd9cmad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

/**
 * A single activity holds all navigation; the Back key, the title bar and the options menu all
 * lead to the same Show and GoBack methods.
 */
public class IndRefMKBActivity extends Activity {
	/**
	 * Menu ids run consecutively from Menu.FIRST, and onOptionsItemSelected switches on them.
	 */
	private static final int IDM_FIND = Menu.FIRST;
	private static final int IDM_HOME = Menu.FIRST + 1;
	private static final int IDM_CHOOSES = Menu.FIRST + 2;
	private static final int IDM_BACK = Menu.FIRST + 3;
	private static final int IDM_HELP = Menu.FIRST + 4;
	private static final int IDM_ABOUT = Menu.FIRST + 5;
	/**
	 * COLOR_COMEBACK marks the row the user last left at this level; COLOR_CLICK tints a row while
	 * a finger is down on it.
	 */
	public static final int COLOR_COMEBACK = Color.parseColor("#cbe5fc");
	public static final int COLOR_CLICK = Color.parseColor("#b0d8f8");
	/**
	 * Row holder that the last chooses toggle acted on; the delete confirmation reads this field
	 * when the user answers, not its own captured holder.
	 */
	ViewHolder currHolder;
	private ListView mListView;
	private Context mContext;
	private TextView mLevelInfo;
	private ImageButton mBack;
	private ImageButton mFind;
	private ImageButton mHome;
	private ImageButton mChooses;
	private EditText mFindEdit;
	private ImageView mTopLevel;
	private LinearLayout mInfoLL;
	/**
	 * Stack of states that Back returns to; when it is empty, the Back key falls through to the
	 * system.
	 */
	private Stack<QueryHolder> mQueries;
	/**
	 * mPosition, mId, mX and mY are a snapshot written by fillCurrentPosition; -1 in mX or mY
	 * means no scroll has been recorded.
	 */
	private int mPosition = 0;
	private int mId = 0;
	private int mX = -1;
	private int mY = -1;
	/**
	 * Projection passed to every managedQuery here, including the item info query.
	 */
	private static final String[] mContent = new String[] {
			"_id", "CODE",
			"NAME", "HASCHILD",
			"ID", "IDPARENT",
			"LEVELNO", "INCHOOSES" };
	/**
	 * Null only before the first ShowHome. Every Show method assigns it before calling setAdapter,
	 * because RefAdapter.getView reads its _id.
	 */
	QueryHolder mCurrentQuery;
	private SimpleCursorAdapter mAdapter;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onSearchRequested() {
		// The field is trimmed so that the box shows the word that is searched, and the position
		// is captured before ShowByWord replaces the list.
		mFindEdit.setText(mFindEdit.getText().toString().trim());
		fillCurrentPosition();
		ShowByWord(mFindEdit.getText().toString(), mPosition, mId);
		return false; // don't show the system search dialog
	}

	/**
	 * An inchooses value of 0 gives the gray icon; any other value gives the full icon.
	 */
	public void makeChoosesView(ViewHolder holder) {
		if (holder.inchooses == 0)
			holder.addtochooses.setImageResource(R.drawable.choosesgray);
		else
			holder.addtochooses.setImageResource(R.drawable.chooses);
	}
	/**
	 * Does nothing when already at home. Otherwise ShowLevelDown with id 0 pushes the current
	 * state and then clears the stack, so Home is a reset, not a step Back can undo.
	 */
	void ShowHome(int position, int _id, boolean isFirst) {
		if (mCurrentQuery != null) {
			if (mCurrentQuery.top_level != TopLevel.HOME)
				ShowLevelDown(0, mContext.getString(R.string.homename_home),
						position, _id);
		} else
			ShowLevelDown(0, mContext.getString(R.string.homename_home),
					position, _id);
	}
	/**
	 * The position being left is saved first. Back from the chooses list should return to the root
	 * list or to a word search, so those states are pushed as they are. From a folder or an
	 * earlier chooses list, a fresh root-list state is pushed instead.
	 */
	void ShowChooses(int position, int _id) {
		if (mCurrentQuery != null) {
			mCurrentQuery.position = position;
			mCurrentQuery._id = _id;
			mCurrentQuery.scrollX = mX;
			mCurrentQuery.scrollY = mY;
			if ((mCurrentQuery.mode == QueryMode.BYIDPARENT)
					& (mCurrentQuery.value_idparent == 0))
				mQueries.push(mCurrentQuery);
			else if (mCurrentQuery.mode == QueryMode.BYWORD)
				mQueries.push(mCurrentQuery);
			else {
				if (mCurrentQuery.mode == QueryMode.BYIDPARENT
				        && mCurrentQuery.value_idparent == 0) {
				    mCurrentQuery._id = _id;
				    mCurrentQuery.position = position;
				    mCurrentQuery.scrollX = mX;
				    mCurrentQuery.scrollY = mY;
				}
				else {
				    mCurrentQuery._id = 0;
				    mCurrentQuery.position = 0;
				    mCurrentQuery.scrollX = -1;
				    mCurrentQuery.scrollY = -1;
				}
				mCurrentQuery = new QueryHolder();
				mCurrentQuery.mode = QueryMode.BYIDPARENT;
				mCurrentQuery.title = mContext.getString(R.string.homename_home);
				mCurrentQuery.value_idparent = 0;
				mCurrentQuery.top_level = TopLevel.HOME;
				mQueries.push(mCurrentQuery);
			}
		}
		// The new chooses state has no saved position. getCount reflects the adapter just set, so
		// the empty-list message appears only when no rows are marked.
		mCurrentQuery = new QueryHolder();
		mCurrentQuery.mode = QueryMode.CHOOSES;
		mCurrentQuery.title = mContext.getString(R.string.homename_chooses);
		mCurrentQuery.top_level = TopLevel.CHOOSES;
		Cursor pCursor = makeCursorChooses();
		mAdapter = new RefAdapter(this, R.layout.result, pCursor, new String[] {
				"CODE", "NAME" }, new int[] {
				R.id.code, R.id.name });
		mListView.setAdapter(mAdapter);
		ShowTitle(mCurrentQuery, true);
		if (mListView.getCount() == 0)
			ShowMessage(mContext.getString(R.string.mesnochooses));
		makeListFocused();
	}
	/**
	 * Input shorter than 2 characters after trimming only shows a message and leaves the state and
	 * stack unchanged. Otherwise the stack is rebuilt as exactly one root-list entry under the
	 * search, so Back from any search lands on the root list.
	 */
	void ShowByWord(String word, int position, int _id) {
		String s = word.trim();
		if (s.length() < 2)
			ShowMessage(mContext.getString(R.string.mesfind2)); // minimum 2
																// characters
		else {
			mQueries.clear();
			// The root entry keeps the user's saved position only when the search started from the
			// root list itself; from anywhere else it starts at the top with no scroll.
			boolean mSet = false;
			if ((mCurrentQuery != null)
					&& (mCurrentQuery.mode == QueryMode.BYIDPARENT)
					&& (mCurrentQuery.value_idparent == 0))
				mSet = true;
			mCurrentQuery = new QueryHolder();
			mCurrentQuery.mode = QueryMode.BYIDPARENT;
			mCurrentQuery.title = mContext.getString(R.string.homename_home);
			mCurrentQuery.value_idparent = 0;
			mCurrentQuery.top_level = TopLevel.HOME;
			if (mSet) {
				mCurrentQuery.position = position;
				mCurrentQuery._id = _id;
				mCurrentQuery.scrollX = mX;
				mCurrentQuery.scrollY = mY;
			} else {
				mCurrentQuery.position = 0;
				mCurrentQuery._id = 0;
				mCurrentQuery.scrollX = -1;
				mCurrentQuery.scrollY = -1;
			}

			mQueries.push(mCurrentQuery);

			mCurrentQuery = new QueryHolder();
			mCurrentQuery.mode = QueryMode.BYWORD;
			// For a typed " ab ", s is "ab" and the title becomes the find label followed by 'ab'
			// in quotes.
			mCurrentQuery.title = mContext.getString(R.string.homename_find)
					+ " '" + s + "'";
			mCurrentQuery.value_word = s;
			mCurrentQuery.top_level = TopLevel.WORD;
			Cursor pCursor = makeCursorByWord(mCurrentQuery.value_word);
			mAdapter = new RefAdapter(this, R.layout.result, pCursor,
					new String[] { "CODE",
							"NAME" }, new int[] { R.id.code,
							R.id.name });
			mListView.setAdapter(mAdapter);
			ShowTitle(mCurrentQuery, true);
			if (mListView.getCount() == 0)
				ShowMessage(mContext.getString(R.string.mesnotfound));
			makeListFocused();
		}
	}
	/**
	 * Builds one HTML page: a heading with the code and name, then the info rows for the item. A
	 * group heading is written each time INFOTYPE differs from the previous row, so rows that
	 * arrive grouped by type get one heading per type.
	 */
	void ShowItemInfo(int focusedid, String focusedcode, String focusedname,
			int position, int _id) {
		LayoutInflater factory = LayoutInflater.from(this);

		View root = factory.inflate(R.layout.infodialog, null);
		String sH;
		sH = RefProvider.HTML_HEAD;
		sH += RefProvider.HTML_TEXT_TITLE_BEGIN + "<STRONG>" + focusedcode + "</STRONG>"
			+ " " + focusedname + RefProvider.HTML_TEXT_TITLE_END;

		int colNAME;
		int colINFOTYPE;
		// Starting at -1 makes the first row always open a group.
		int curInfoType = -1;

		Cursor infoC = makeCursorItemInfo(focusedid);
		colNAME = infoC.getColumnIndex("NAME");
		colINFOTYPE = infoC.getColumnIndex("INFOTYPE");
		if (infoC.moveToFirst()) {
		    do {
		        if (curInfoType != infoC.getInt(colINFOTYPE)) { // new infotype
		            curInfoType = infoC.getInt(colINFOTYPE);
		            String titleNote;
		            // Types 3, 4, 5 and 9 get a text label, 7 and 8 get blank spacing, and any
		            // other type gets an empty heading.
		            switch (curInfoType) {
		            case 3:
		                titleNote = "Notes:";
		                break;
		            case 4:
		                titleNote = "Includes:";
		                break;
		            case 5:
		                titleNote = "Excludes:";
		                break;
		            case 7:
		                titleNote = "    ";
		                break;
		            case 8:
		                titleNote = "    ";
		                break;
		            case 9:
		                titleNote = "Additional Digit Required:";
		                break;
		            default:
		                titleNote = "";
		            }
		            sH += RefProvider.HTML_INTERVAL;
		            sH += RefProvider.HTML_TEXT_INFO_BEGIN +
		            	"<STRONG>" +
		            	titleNote +
		            	"</STRONG>" +
		            	RefProvider.HTML_TEXT_INFO_END;
		        }
		        // An asterisk inside NAME marks a break: a double break for type 3, a single one
		        // otherwise, so "A*B" becomes "A<br>B".
		        if (curInfoType == 3)
			        sH += RefProvider.HTML_TEXT_LI_BEGIN + infoC.getString(colNAME).replace("*", "<br><br>") + RefProvider.HTML_TEXT_LI_END;
		        else
			        sH += RefProvider.HTML_TEXT_LI_BEGIN + infoC.getString(colNAME).replace("*", "<br>") + RefProvider.HTML_TEXT_LI_END;
		    } while (infoC.moveToNext());
		}

		AlertDialog.Builder b = new AlertDialog.Builder(this);

		b.setView(root);
		b.setTitle(R.string.title_info);
		b.setPositiveButton(R.string.btn_ok, null);
		// The WebView inside the inflated view is filled before show(), so the dialog opens with
		// its content already loaded.
		WebView wv = (WebView) root.findViewById(R.id.webviewinfo);
		wv.loadDataWithBaseURL("fake://not/needed", sH, "text/html", "utf-8", "");
		b.show();
	}
	/**
	 * Saves the position into the current state and pushes it, then lists the children of
	 * focusedid. The new state is HOME when there was no current state, and FOLDER otherwise.
	 * Example: on the root list, tapping a row whose id is 12 pushes the root state and opens
	 * parent 12, titled with that row's code and name.
	 */
	void ShowLevelDown(int focusedid, String focusedname, int position, int _id) {
		TopLevel tl = TopLevel.NONE;
		if (mCurrentQuery != null) {
			tl = mCurrentQuery.top_level;
			mCurrentQuery.position = position;
			mCurrentQuery._id = _id;
			mCurrentQuery.scrollX = mX;
			mCurrentQuery.scrollY = mY;
			mQueries.push(mCurrentQuery);
		}
		if (tl == TopLevel.NONE)
			tl = TopLevel.HOME;
		else
			tl = TopLevel.FOLDER;
		mCurrentQuery = new QueryHolder();
		mCurrentQuery.mode = QueryMode.BYIDPARENT;
		mCurrentQuery.value_idparent = focusedid;
		mCurrentQuery.title = focusedname;
		mCurrentQuery.top_level = tl;
		Cursor pCursor = makeCursorByIdParent(focusedid);
		mAdapter = new RefAdapter(this, R.layout.result, pCursor, new String[] {
				"CODE", "NAME" }, new int[] {
				R.id.code, R.id.name });
		mListView.setAdapter(mAdapter);
		// Id 0 means the root list. Any history is dropped, so Home and the root list always start
		// with an empty stack.
		if ((focusedid == 0) && (!mQueries.empty())) {
			mQueries.clear();
			mCurrentQuery.top_level = TopLevel.HOME;
		}
		ShowTitle(mCurrentQuery, true);
		makeListFocused();
	}
	/**
	 * With an empty stack this does nothing. Otherwise it rebuilds the cursor that matches the
	 * popped state's mode and restores its selection. Only word and chooses lists report
	 * emptiness, since a folder that was entered had children.
	 */
	void GoBack() {
		if (!mQueries.empty()) {
			mCurrentQuery = mQueries.pop();
			Cursor pCursor;
			if (mCurrentQuery.mode == QueryMode.BYIDPARENT)
				pCursor = makeCursorByIdParent(mCurrentQuery.value_idparent);
			else
				if (mCurrentQuery.mode == QueryMode.BYWORD)
					pCursor = makeCursorByWord(mCurrentQuery.value_word);
				else
					pCursor = makeCursorChooses();
			mAdapter = new RefAdapter(this, R.layout.result, pCursor,
					new String[] { "CODE",
							"NAME" }, new int[] { R.id.code,
							R.id.name });
			mListView.setAdapter(mAdapter);
			ShowTitle(mCurrentQuery, true);
			if ((mCurrentQuery.mode == QueryMode.BYWORD)
					&& (mListView.getCount() == 0))
				ShowMessage(mContext.getString(R.string.mesnotfound));
			if ((mCurrentQuery.mode == QueryMode.CHOOSES)
					&& (mListView.getCount() == 0))
				ShowMessage(mContext.getString(R.string.mesnochooses));
			makeListFocused();
			// The popped state's _id also lets RefAdapter highlight the row the user left, because
			// mCurrentQuery is already the popped state.
			goToPosition(mCurrentQuery.position, mCurrentQuery._id,
			        mCurrentQuery.scrollX, mCurrentQuery.scrollY);
		}
	}
	/**
	 * Reads the selected position, the scroll offsets and the selected row's _id from the holder
	 * tagged on its expand button. mId stays 0 when there is no selected view, no expand button or
	 * no tag.
	 */
	void fillCurrentPosition() {
		View v;
		ViewHolder h;
		mPosition = mListView.getSelectedItemPosition();
		mId = 0;
		mY = mListView.getScrollY();
		mX = mListView.getScrollX();
		v = mListView.getSelectedView();

		if (v != null) {
			v = v.findViewById(R.id.expand);
			if (v != null) {
				h = (ViewHolder) v.getTag();
				if (h != null)
					mId = h._id;
			}
		}
	}
	/**
	 * Position 0 leaves the list at its top, as a freshly set adapter already is.
	 */
	void goToPosition(int position, int _id, int x, int y) {
		if (position != 0) {
			mListView.setSelection(position);

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled; a held key with a non-zero repeat count goes to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (mQueries.empty())
				return super.onKeyDown(keyCode, event);
			else {
				GoBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Inserts a row carrying only the ID. The message is the prefix string, the code and the
	 * suffix string.
	 */
	void AddToChooses(int id, String code, String name) {
		ContentValues values = new ContentValues(2);
		values.put("ID", id);
		getContentResolver().insert(RefProvider.CONTENT_URI_CHOOSES, values);
		ShowMessage(mContext.getString(R.string.messtring) + code
				+ mContext.getString(R.string.messtringadd));
	}
	void DeleteFromChooses(int id, String code, String name) {
		// The selection is built from an int, so no quoting or arguments are needed.
		getContentResolver().delete(RefProvider.CONTENT_URI_CHOOSES,
				RefDbHelperZip.CHOOSES_ID + "=" + id, null);
		ShowMessage(mContext.getString(R.string.messtring) + code
				+ mContext.getString(R.string.messtringdel));
	}
	/**
	 * managedQuery ties the cursor's lifecycle to the activity, so each list change leaves the old
	 * cursor for the activity to manage.
	 */
	private Cursor makeCursorChooses() {
		return managedQuery(RefProvider.CONTENT_URI_CHOOSES, mContent, null,
				null, null);
	}
	private Cursor makeCursorByWord(String word) {
		// The same %word% pattern is bound to both placeholders, so "ab" matches any row whose
		// CODE or NAME contains "ab".
		String[] selectionArgs = new String[] { "%" + word + "%",
				"%" + word + "%" };
		return managedQuery(RefProvider.CONTENT_URI, mContent, " r."
				+ RefDbHelperZip.CODE + " LIKE ? OR r."
				+ RefDbHelperZip.NAME + " LIKE ? ", selectionArgs, null);
	}
	/**
	 * Parent id 0 selects the top-level rows shown by the root list.
	 */
	private Cursor makeCursorByIdParent(int idparent) {
		return managedQuery(RefProvider.CONTENT_URI, mContent, " r."
				+ RefDbHelperZip.IDPARENT + " = " + idparent, null, null);
	}
	private Cursor makeCursorItemInfo(int id) {
		return managedQuery(RefProvider.CONTENT_URI_INFO, mContent, " r."
				+ RefDbHelperZip.INFO_IDMKB + " = " + id, null, null);
	}
	void ShowMessage(String message) {
		Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * The positive button runs the caller's listener, the negative button only cancels, and the
	 * title is left blank.
	 */
	void ShowYesNo(String message, DialogInterface.OnClickListener event) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);

		b.setTitle("");
		b.setPositiveButton(R.string.btn_yes, event);
		b.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		b.setMessage(message);
		b.setCancelable(true);
		b.show();
	}
	/**
	 * mode sets whether the back button takes focus and clicks. The icon follows top_level, and
	 * FOLDER and NONE both get the folder icon.
	 */
	void ShowTitle(QueryHolder holder, boolean mode) {
		mBack.setVisibility(View.VISIBLE);
		mLevelInfo.setVisibility(View.VISIBLE);
		mBack.setFocusable(mode);
		mBack.setClickable(mode);

		mLevelInfo.setText(holder.title);
		if (holder.top_level == TopLevel.HOME)
			mTopLevel.setImageResource(R.drawable.homegray);
		else {
			if (holder.top_level == TopLevel.WORD)
				mTopLevel.setImageResource(R.drawable.findgray);
			else if (holder.top_level == TopLevel.CHOOSES)
				mTopLevel.setImageResource(R.drawable.choosesgray);
			else
				mTopLevel.setImageResource(R.drawable.foldergray);
		}
	}
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Views are looked up before listeners are attached. mQueries is created before ShowHome
	 * because ShowLevelDown checks the stack even when nothing is pushed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = getApplicationContext();
		setContentView(R.layout.main);
		mListView = (ListView) findViewById(R.id.list);
		mLevelInfo = (TextView) findViewById(R.id.levelinfo);
		mBack = (ImageButton) findViewById(R.id.back);
		mFind = (ImageButton) findViewById(R.id.find);
		mFindEdit = (EditText) findViewById(R.id.wordtosearch);
		mHome = (ImageButton) findViewById(R.id.home);
		mChooses = (ImageButton) findViewById(R.id.chooses);
		mTopLevel = (ImageView) findViewById(R.id.topinfo);
		mInfoLL = (LinearLayout) findViewById(R.id.leveltopinfo);
		mListView.setClickable(true);
		// Enter is consumed on both down and up, so it never reaches the text field; the search
		// runs only on the down event.
		mFindEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean b = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						mFindEdit.setText(mFindEdit.getText().toString().trim());
						fillCurrentPosition();
						ShowByWord(mFindEdit.getText().toString(), mPosition,
								mId);
					}
					b = true;
				}
				return b;
			}
		});
		// The title text, the level icon, the whole info strip and the back button all share this
		// one go-back listener.
		View.OnClickListener mGoBack = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoBack();
			}
		};
		mLevelInfo.setClickable(true);

		mLevelInfo.setOnClickListener(mGoBack);
		mTopLevel.setClickable(true);
		mTopLevel.setOnClickListener(mGoBack);
		mInfoLL.setClickable(true);
		mInfoLL.setOnClickListener(mGoBack);
		mBack.setOnClickListener(mGoBack);
		mFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFindEdit.setText(mFindEdit.getText().toString().trim());
				fillCurrentPosition();
				ShowByWord(mFindEdit.getText().toString(), mPosition, mId);
			}
		});
		mChooses.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fillCurrentPosition();
				ShowChooses(mPosition, mId);
			}
		});
		mHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fillCurrentPosition();
				ShowHome(mPosition, mId, false);
			}
		});
		mQueries = new Stack<QueryHolder>();
		// Fills the snapshot before the first screen; ShowHome passes these values on.
		fillCurrentPosition();
		// wait while the provider is still loading its data
		int i = 0;
		// The provider loads its data on the main thread when it starts, so sleeping here could
		// only hold it up: while inLoadData is set, at most 100 times, the resolver is asked for
		// the provider, which starts it; then the home list is shown.
		while ((RefProvider.inLoadData) && (i < 100)) {
			++i;
			getContentResolver().getType(RefProvider.CONTENT_URI);
		}

		ShowHome(mPosition, mId, false);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	/**
	 * Hides the soft keyboard using mFind's window token and moves focus to the list, so keys act
	 * on rows rather than the search box.
	 */
	public void makeListFocused() {
		mFind.clearFocus();
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(mFind.getWindowToken(), 0);
		mListView.requestFocus();
	}
	/* Creates the menu items */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each item gets an icon and a letter shortcut.
		menu.add(0, IDM_HOME, 0, R.string.menu_home).setIcon(R.drawable.home).setAlphabeticShortcut('a');
		menu.add(0, IDM_CHOOSES, 0, R.string.menu_chooses).setIcon(R.drawable.chooses).setAlphabeticShortcut('b');
		menu.add(0, IDM_FIND, 0, R.string.menu_search).setIcon(R.drawable.find).setAlphabeticShortcut('c');
		menu.add(0, IDM_BACK, 0, R.string.menu_back).setIcon(R.drawable.back).setAlphabeticShortcut('d');
		menu.add(0, IDM_HELP, 0, R.string.menu_help).setIcon(R.drawable.help).setAlphabeticShortcut('j');
		menu.add(0, IDM_ABOUT, 0, R.string.menu_about).setIcon(R.drawable.about).setAlphabeticShortcut('e');
		return super.onCreateOptionsMenu(menu);
	}
	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		// The snapshot is taken before any item, so whichever navigation runs saves where the user
		// was.
		fillCurrentPosition();
		switch (item.getItemId()) {
		case IDM_FIND:
			mFindEdit.setText(mFindEdit.getText().toString().trim());
			ShowByWord(mFindEdit.getText().toString(), mPosition, mId);
			break;
		case IDM_HOME:
			ShowHome(mPosition, mId, false);
			break;
		case IDM_CHOOSES:
			ShowChooses(mPosition, mId);
			break;
		case IDM_BACK:
			GoBack();
			break;
		case IDM_HELP:
			CallHelpDialog();
			break;
		case IDM_ABOUT:
			CallAboutDialog();
			break;
		default:
			// Unknown ids return false, leaving them to other handlers.
			b = false;
		}
		return b;
	}
	private void CallAboutDialog() {
		LayoutInflater factory = LayoutInflater.from(this);

		View root = factory.inflate(R.layout.aboutdialog, null);

		AlertDialog.Builder b = new AlertDialog.Builder(this);

		b.setView(root);
		b.setTitle(R.string.title_about);
		b.setPositiveButton(R.string.btn_ok, null);
		// The about page comes from a raw resource.
		String html = readRawTextFile(mContext, R.raw.about);
		WebView wv = (WebView) root.findViewById(R.id.webviewabout);
		wv.loadDataWithBaseURL("fake://not/needed", html, "text/html", "utf-8", "");
		b.show();
	}
	private void CallHelpDialog() {
		Intent intent = new Intent();
		intent.setClass(this, IndRefHelp.class);
		startActivity(intent);
	}
	/**
	 * Copies the stream one byte at a time and decodes it with the platform default charset
	 * through toString(); on an IOException it returns null.
	 */
	public static String readRawTextFile(Context ctx, int resId)
	{
	   InputStream inputStream = ctx.getResources().openRawResource(resId);

	   ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	   int i;
	   try {
	      i = inputStream.read();
	      while (i != -1)
	      {
	         byteArrayOutputStream.write(i);
	         i = inputStream.read();
	      }
	      inputStream.close();
	   } catch (IOException e) {
	      return null;
	   }
	   return byteArrayOutputStream.toString();
	}

	/**
	 * One navigation state. mode decides whether value_idparent or value_word drives the query.
	 * position, _id and the scroll values are filled in when the user leaves the state and are
	 * used again by GoBack.
	 */
	static class QueryHolder {
		TopLevel top_level;
		QueryMode mode;
		int position;
		int _id;
		String title;
		int value_idparent;
		String value_word;
		int scrollX;
		int scrollY;
	}

	/**
	 * Chooses the icon that ShowTitle puts next to the title.
	 */
	static enum TopLevel {
		HOME, WORD, CHOOSES, FOLDER, NONE
	}

	static enum QueryMode {
		BYIDPARENT, BYWORD, CHOOSES, NONE
	}

	static enum GoMode {
		GODOWN, GOUP
	}

	/**
	 * Per-row data, built anew on every getView and set as the tag on the row and its child views,
	 * so each listener can find its row from the view it receives.
	 */
	static class ViewHolder {
		ImageButton button;
		ImageButton info;
		ImageButton addtochooses;
		TextView codetext;
		TextView nametext;
		int levelno;
		int id;
		int haschild;
		int inchooses;
		int idparent;
		int filteridparent;
		String filterword;
		QueryMode filtermode;
		int position;
		int _id;
		int backcolor;
		int isinfo;
	}

	/**
	 * The context must be an IndRefMKBActivity, since it is cast and called back for every action.
	 * mCursor is the cursor given at construction.
	 */
	static class RefAdapter extends SimpleCursorAdapter {
		IndRefMKBActivity mContext;
		Cursor mCursor;
		public RefAdapter(Context context, int layout, Cursor c, String[] from,
				int[] to) {
			super(context, layout, c, from, to);
			mContext = (IndRefMKBActivity) context;
			mCursor = getCursor();
		}
		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			// The superclass binds CODE and NAME to their views; the name is then rewritten with
			// each asterisk turned into a line break.
			final View view = super.getView(position, convertView, parent);

			final ViewHolder holder = new ViewHolder();
			// Moves the cursor to this row before the column reads below.
			mCursor.moveToPosition(position);
			LinearLayout mTexts =(LinearLayout)view.findViewById(R.id.texts);
			holder.button = (ImageButton) view.findViewById(R.id.expand);
			holder.info = (ImageButton) view.findViewById(R.id.info);
			holder.addtochooses = (ImageButton) view
					.findViewById(R.id.addtochooses);

			holder.nametext = (TextView) view.findViewById(R.id.name);
			holder.codetext = (TextView) view.findViewById(R.id.code);
			holder.nametext.setText(mCursor.getString(
					mCursor.getColumnIndex("NAME")).replace(
					'*', '\n'));
			holder.idparent = mCursor.getInt(mCursor
					.getColumnIndex("IDPARENT"));
			holder.id = mCursor.getInt(mCursor
					.getColumnIndex("ID"));
			holder.haschild = mCursor.getInt(mCursor
					.getColumnIndex("HASCHILD"));
			holder.levelno = mCursor.getInt(mCursor
					.getColumnIndex("LEVELNO"));
			holder.inchooses = mCursor.getInt(mCursor
					.getColumnIndex("INCHOOSES"));
			holder.isinfo = mCursor.getInt(mCursor
					.getColumnIndex("ISINFO"));
			holder.position = position;
			holder._id = mCursor.getInt(mCursor
					.getColumnIndex("_id"));
			// Highlights the row whose _id matches the _id saved in the current state. A _id of 0,
			// as in every new state, highlights nothing.
			if ((holder._id == mContext.mCurrentQuery._id)
					&& (holder._id != 0)) {
				holder.backcolor = COLOR_COMEBACK;
			} else {
				holder.backcolor = Color.WHITE;
			}
			view.setBackgroundColor(holder.backcolor);
			holder.button.setImageResource(R.drawable.expand);
			// Tints the row, the parent of the chooses button, while a finger is down and restores
			// its color on up or cancel. It returns false so that click and long-click still fire.
			View.OnTouchListener onTouch = new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ViewHolder holder = (ViewHolder) v.getTag();
					View vv = (View) holder.addtochooses.getParent();
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						vv.setBackgroundColor(COLOR_CLICK);
					else if ((event.getAction() == MotionEvent.ACTION_UP)
							|| (event.getAction() == MotionEvent.ACTION_CANCEL))
						vv.setBackgroundColor(holder.backcolor);
					return false;
				}
			};
			// Only rows with children open a lower level; the row's code and name become the new
			// title.
			View.OnClickListener onClickGoDown = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					if (holder.haschild > 0) {
						mContext.ShowLevelDown(holder.id, holder.codetext
								.getText()
								+ " "
								+ holder.nametext.getText(), holder.position,
								holder._id);
					}
				}
			};
			// An unmarked row is added at once. A marked row asks for confirmation on the chooses
			// list and is removed at once elsewhere.
			View.OnClickListener onClickMakeChooses = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final ViewHolder holder = (ViewHolder) v.getTag();
					mContext.currHolder = holder;
					if (holder.inchooses == 0) {
						mContext.AddToChooses(holder.id, ""
								+ holder.codetext.getText(), ""
								+ holder.nametext.getText());
						holder.inchooses = 1;
						mContext.makeChoosesView(holder);
					} else {
						if (mContext.mCurrentQuery.mode == QueryMode.CHOOSES) {
							mContext.ShowYesNo(
									mContext.getString(R.string.mesdelchooses)
											+ holder.codetext.getText()
											+ mContext
													.getString(R.string.mesdelchoosesend),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mContext.DeleteFromChooses(mContext.currHolder.id, ""
													+ mContext.currHolder.codetext
															.getText(),
													""
															+ mContext.currHolder.nametext
																	.getText());
											mContext.currHolder.inchooses = 0;
											mContext
													.makeChoosesView(mContext.currHolder);
											// Requery drops the deleted row from the chooses list;
											// if none are left, the empty message is shown.
											mCursor.requery();
											if (mCursor.getCount() == 0)
												mContext
														.ShowMessage(mContext
																.getString(R.string.mesnochooses));
											dialog.cancel();
										}
									});
						} else {
							mContext.DeleteFromChooses(holder.id, ""
									+ holder.codetext.getText(), ""
									+ holder.nametext.getText());
							holder.inchooses = 0;
							mContext.makeChoosesView(holder);
						}
					}
				}
			};
			// Shows the info page only for rows with info, but always consumes the long press.
			View.OnLongClickListener onLongClick = new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					if  (holder.isinfo> 0)
						mContext.ShowItemInfo(holder.id,
								holder.codetext.getText().toString(),
								holder.nametext.getText().toString(),
								holder.position, holder._id);
					return true;
				}
			};

			View.OnClickListener onClickShowInfo = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					if  (holder.isinfo> 0)
						mContext.ShowItemInfo(holder.id,
								holder.codetext.getText().toString(),
								holder.nametext.getText().toString(),
								holder.position, holder._id);

				}
			};

			// The info button is shown and made clickable only when the row has info; otherwise it
			// is removed from the layout.
			if (holder.isinfo > 0) {
			    holder.info.setVisibility(View.VISIBLE);
			    holder.info.setClickable(true);
			    holder.info.setFocusable(true);
			    holder.info.setFocusableInTouchMode(true);
			    holder.info.setOnClickListener(onClickShowInfo);
			}
			else {
			    holder.info.setVisibility(View.GONE);
			    holder.info.setClickable(false);
			    holder.info.setFocusable(false);
			    holder.info.setFocusableInTouchMode(false);
			}
			// INVISIBLE keeps the expand button's space, so rows line up; rows without children
			// get no go-down listeners.
			if (holder.haschild == 0)
				holder.button.setVisibility(View.INVISIBLE);
			else {
				holder.button.setVisibility(View.VISIBLE);
				holder.button.setFocusable(true);
				holder.button.setClickable(true);
				view.setOnClickListener(onClickGoDown);
				holder.button.setOnClickListener(onClickGoDown);
				holder.codetext.setOnClickListener(onClickGoDown);
				holder.nametext.setOnClickListener(onClickGoDown);
				mTexts.setOnClickListener(onClickGoDown);
			}
			view.setOnLongClickListener(onLongClick);
			holder.button.setOnLongClickListener(onLongClick);
			holder.info.setOnLongClickListener(onLongClick);
			holder.codetext.setOnLongClickListener(onLongClick);
			holder.nametext.setOnLongClickListener(onLongClick);
			mTexts.setOnLongClickListener(onLongClick);
			view.setOnTouchListener(onTouch);
			holder.button.setOnTouchListener(onTouch);
			holder.info.setOnTouchListener(onTouch);
			holder.codetext.setOnTouchListener(onTouch);
			holder.nametext.setOnTouchListener(onTouch);
			mTexts.setOnTouchListener(onTouch);
			// The tags must be set, because every listener and fillCurrentPosition read the holder
			// through getTag.
			holder.info.setTag(holder);
			holder.button.setTag(holder);
			holder.addtochooses.setTag(holder);
			holder.codetext.setTag(holder);
			holder.nametext.setTag(holder);
			mContext.makeChoosesView(holder);
			holder.addtochooses.setOnClickListener(onClickMakeChooses);
			view.setTag(holder);
			mTexts.setTag(holder);
			return view;
		}
	}
}
