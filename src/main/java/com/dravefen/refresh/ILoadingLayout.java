/*
 * Contract for a loading indicator that reports its content size and current state, takes pull
 * progress as a float and is moved between the listed refresh states.
 */
package com.dravefen.refresh;

public interface ILoadingLayout {

    public enum State {
        NONE,
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING,
        @Deprecated
        LOADING,
        NO_MORE_DATA
    }

    int getContentSize();

    State getState();

    void onPull(float f);

    void setState(State state);
}
