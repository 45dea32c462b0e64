package com.ai.fly.settings.festival;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.Keep;

import java.util.List;

import mt.service.festival.Festival;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Festival reminders: the festival list, and the festivals written to / removed from the device calendar.
 */
@Keep
public interface IFestivalService {
    void addIndiaFestival(@Nullable Context context, @Nullable ICompeleteListener listener);

    void removeIndiaFestival(@Nullable Context context, @Nullable ICompeleteListener listener);

    /**
     * The id of the app's calendar account, or a value below 1 when there is none.
     */
    int checkCalendarAccount(@Nullable Context context);

    @NotNull
    LiveData<List<Festival>> getFestivalLiveData();

    boolean indiaFestivalReminderOpen();

    void setIndiaFestivalReminderOpen(boolean open);

    boolean hasIndiaFestivalReminderTag(@NotNull String actionPath);

    @NotNull
    String appendIndiaFestivalReminderTag(@NotNull String originActionPath);

    interface ICompeleteListener {
        void onComplete();
    }
}
