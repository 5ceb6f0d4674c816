/*
 * Lets the user page through preview images of nine themes and apply the one on screen. A pager
 * shows the previews from the themes array with a dot indicator, and a page callback keeps the
 * selected index in position. The apply button maps that index to a theme name stored in settings,
 * then finishes with a result that reports the change to the caller.
 */
package com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;

import app.theme.ThemeActivity;

import me.relex.circleindicator.CircleIndicator3;

public class ChangeThemeActivity extends ThemeActivity {

    /**
     * Preview drawables in pager order. Each entry's index must match the case for the same theme
     * in the apply button's switch.
     */
    public final int[] themes = new int[]{
            R.drawable.theme1,
            R.drawable.them2,
            R.drawable.theme3,
            R.drawable.theme4,
            R.drawable.theme5,
            R.drawable.theme6,
            R.drawable.theme7,
            R.drawable.theme8,
            R.drawable.theme9,
    };

    /**
     * Index of the page on screen. It starts at 0, the pager's first page, and the page callback
     * updates it.
     */
    public int position = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_theme);

        ViewPager2 viewPager2 = findViewById(R.id.viewPager);
        viewPager2.setAdapter(new ThemeAdapter());

        CircleIndicator3 indicator = findViewById(R.id.indicator);
        indicator.setViewPager(viewPager2);

        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Qualified with the outer class because the callback parameter shadows the field.
                ChangeThemeActivity.this.position = position;
            }
        });

        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each index from 0 to 8 maps to one theme name. An index with no case leaves the
                // stored theme as it was, yet the change result is still returned.
                switch (position) {
                    case 0 -> settings.setThemeName("red");
                    case 1 -> settings.setThemeName("yellow");
                    case 2 -> settings.setThemeName("dark_orange");
                    case 3 -> settings.setThemeName("purple");
                    case 4 -> settings.setThemeName("dark_blue");
                    case 5 -> settings.setThemeName("light_green");
                    case 6 -> settings.setThemeName("dark_green");
                    case 7 -> settings.setThemeName("light_blue");
                    case 8 -> settings.setThemeName("light_orange");
                }
                Intent intent = new Intent();
                // The result carries isChange true whenever apply is pressed, including when the
                // chosen theme was already in use.
                intent.putExtra("isChange", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent for layout params but with attachToRoot false, since
            // RecyclerView attaches item views itself. activity serves as the inflater's context.
            return new ThemeViewHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.theme_row, parent, false));
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            try {
                // Position stays within themes because getItemCount returns its length. The catch
                // only prints errors, such as a failed drawable load.
                holder.imageView.setImageResource(themes[position]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return themes.length;
        }

        public class ThemeViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public ThemeViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.img);
            }
        }
    }
}
