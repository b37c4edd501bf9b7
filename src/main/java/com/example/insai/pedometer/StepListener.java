/*
 * Receives a single callback each time a step is reported.
 */
package com.example.insai.pedometer;

public interface StepListener {
    void onStep();
}
