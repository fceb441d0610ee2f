/*
 * Lists the adhkar string array and, on a tap, stores the chosen text and broadcasts it before
 * closing. Saving comes first, so a counter screen started later reads the text from preferences,
 * while the broadcast updates a screen that is already listening. apply() writes to disk in the
 * background, but later reads of the same SharedPreferences in this process see the new value at
 * once.
 */
package app.sl.tasbeeh.counter.tasbeehcounter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Wazaif list. The chosen dhikr is saved as "wazeefa" in the "SETTINGS_SP" preferences, where
 * MainActivity reads it on start, and is sent to the open counter screen as a "custom-message"
 * broadcast with the text in "item".
 */
public class ZikarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zikar);

        // The same array feeds both the list and the click handler, so one position indexes both.
        String[] adhkar = getResources().getStringArray(R.array.adhkar);
        ListView list = findViewById(R.id.adhkar);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, adhkar));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getSharedPreferences("SETTINGS_SP", Context.MODE_PRIVATE).edit()
                        .putString("wazeefa", adhkar[position]).apply();
                Intent intent = new Intent("custom-message");
                intent.putExtra("item", adhkar[position]);
                // LocalBroadcastManager delivers only within this process and only to receivers
                // registered when the broadcast is sent. Delivery is queued on the main thread
                // rather than made during this call.
                LocalBroadcastManager.getInstance(ZikarActivity.this).sendBroadcast(intent);
                finish();
            }
        });
    }
}
