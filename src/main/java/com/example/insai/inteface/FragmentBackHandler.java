/*
 * Lets a fragment say whether it handled a back press itself.
 */
package com.example.insai.inteface;

public interface FragmentBackHandler {
    public boolean onBackPressed();
}
