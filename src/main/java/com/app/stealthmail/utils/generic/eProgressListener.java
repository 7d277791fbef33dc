/*
 * Receives the progress values a task publishes, passed as varargs.
 */
package com.app.stealthmail.utils.generic;

public interface eProgressListener<eProgressType> {

    void OnChanged(eProgressType... uProgress);

}
