/*
 * Hosts the shop screen. It sets up the action bar, stores the navigation drawer and its view in
 * static fields, and places EcommerceFragmentNew into the fragment frame. Back and Up first close
 * the drawer if it is open at the start edge; otherwise they finish the activity.
 */
package com.fennotro.ecommerce;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.fennotro.patil_recharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

public class EcommerceActivity extends AppCompatActivity {

    /**
     * Public and static, so they refer to the views of the most recently created instance of this
     * activity.
     */
    public static NavigationView navigationView;
    public static DrawerLayout drawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecommerce);
        getSupportActionBar().setTitle(R.string.ecommerce);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationView = findViewById(R.id.nav_drawer_view);
        drawerLayout = findViewById(R.id.drawer_layout);

        // The fragment is added again on every onCreate, including recreation. Its back-stack
        // entry is never popped by Back, because onBackPressed finishes the activity without
        // calling super.
        EcommerceFragmentNew efn = new EcommerceFragmentNew();
        FragmentManager transaction = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = transaction.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_frame, efn, EcommerceFragmentNew.class.getSimpleName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closing an open drawer takes priority, so the first Up press only hides the drawer.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
    }
}
