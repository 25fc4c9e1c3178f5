package com.lanvitor.thumbelina.app.lanvitor.fragment;

import android.app.Fragment;

/**
 * Base of the lanvitor pages, an android.app.Fragment like the main screen's other pages.
 */
public class BaseFragment extends Fragment {
}
