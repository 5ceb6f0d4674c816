/*
 * Applies the saved colour theme to each activity that extends this class. onCreate reads the
 * theme name from AppPrefs and sets the activity style. It also stores the matching colours in the
 * static fields primaryColor and primaryColorLight, which other screens read. Subclasses must call
 * super.onCreate before inflating views, or the style is not applied.
 */
package app.theme;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;

import app.settings.AppPrefs;

import androidx.core.content.ContextCompat;

public class ThemeActivity extends AppCompatActivity {

    /**
     * Static, so every screen shares the colours chosen by the most recently created
     * ThemeActivity. They stay 0 until a known theme name is applied.
     */
    public static int primaryColor;
    public static int primaryColorLight;

    public Activity activity;
    public String themeName;
    public AppPrefs settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this;
        // AppPrefs.getInstance is given this activity as its context.
        settings = AppPrefs.getInstance(activity);

        themeName = settings.getThemeName();

        // A name with no case leaves the style and colours unchanged. A null name makes the string
        // switch throw NullPointerException.
        switch (themeName) {
            case "light_blue":
                primaryColor = ContextCompat.getColor(activity, R.color.theme_light_blue);
                primaryColorLight = ContextCompat.getColor(activity, R.color.theme_light_blue_light);
                this.setTheme(R.style.ThemeLightBlue);
                break;
            case "purple":
                primaryColor = ContextCompat.getColor(activity, R.color.theme_purple);
                primaryColorLight = ContextCompat.getColor(activity, R.color.theme_purpleLight);
                this.setTheme(R.style.ThemePurple);
                break;
            case "yellow":
                primaryColor = ContextCompat.getColor(activity, R.color.theme_yellow);
                primaryColorLight = ContextCompat.getColor(activity, R.color.theme_yellowLight);
                this.setTheme(R.style.ThemeYellow);
                break;
            case "light_green":
                primaryColor = ContextCompat.getColor(activity, R.color.theme_light_green);
                primaryColorLight = ContextCompat.getColor(activity, R.color.theme_light_green_light);
                this.setTheme(R.style.ThemeLightGreen);
                break;
            case "red":
                primaryColor = ContextCompat.getColor(activity, R.color.color_red_dark);
                primaryColorLight = ContextCompat.getColor(activity, R.color.color_digital);
                // "red" uses the base AppTheme style, with color_red_dark and color_digital as its
                // colours.
                this.setTheme(R.style.AppTheme);
                break;
            case "light_orange":
                primaryColor = ContextCompat.getColor(activity, R.color.theme_light_orange);
                primaryColorLight = ContextCompat.getColor(activity, R.color.theme_light_orange_light);
                this.setTheme(R.style.ThemeLightOrange);
                break;
            case "dark_orange":
                primaryColor = ContextCompat.getColor(activity, R.color.theme_dark_orange);
                primaryColorLight = ContextCompat.getColor(activity, R.color.theme_dark_orange_light);
                this.setTheme(R.style.ThemeDarkOrange);
                break;
            case "dark_green":
                primaryColor = ContextCompat.getColor(activity, R.color.theme_dark_green);
                primaryColorLight = ContextCompat.getColor(activity, R.color.theme_dark_green_light);
                this.setTheme(R.style.ThemeDarkGreen);
                break;
            case "dark_blue":
                primaryColor = ContextCompat.getColor(activity, R.color.theme_dark_blue);
                primaryColorLight = ContextCompat.getColor(activity, R.color.theme_dark_blue_light);
                this.setTheme(R.style.ThemeDarkBlue);
                break;
        }
    }

}
