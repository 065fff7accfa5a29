package com.renvemex.livevideo.help.statedFragment;

import android.support.v4.app.Fragment;

/**
 * App 中 Fragment 的共同父类（support 库的 Fragment，由 getSupportFragmentManager 管理）。
 */
public class StatedFragment extends Fragment {
}
