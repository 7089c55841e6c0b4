// Stand-in for ActionBarSherlock's SherlockFragment (the served 4.4.0 cannot be used): a plain support Fragment.
package com.actionbarsherlock.app;

import android.support.v4.app.Fragment;

public class SherlockFragment extends Fragment {
}
