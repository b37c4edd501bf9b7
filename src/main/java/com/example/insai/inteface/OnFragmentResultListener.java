/*
 * Passes an activity-style request code, result code and Intent to a fragment.
 */
package com.example.insai.inteface;

import android.content.Intent;

public interface OnFragmentResultListener {
    void OnFragmentResult(int requestCode, int resultCode, Intent intent);
}
