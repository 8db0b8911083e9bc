/*
 * Empty support-library Fragment that the house-source fragments in this package extend.
 */
package com.pridelio.agentchat.rebuild.housesource;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    }
