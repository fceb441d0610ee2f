/*
 * Shows 23 texture drawables in a grid and returns the tapped one through setResult. The order of
 * the texture array fixes both the grid position and the index sent back, so reordering or
 * inserting entries changes which label color the caller applies. models is filled once in
 * onCreate, and both the adapter and the click listener read it by position.
 */
package app.sl.tasbeeh.counter.tasbeehcounter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.sl.tasbeeh.counter.tasbeehcounter.models.BgModel;

import java.util.ArrayList;

/**
 * Texture picker. The picked texture goes back to MainActivity as "imageselected" (its drawable
 * id) and "imageposition" (its place in the grid, which chooses the target label color there).
 */
public class TexturesActivity extends AppCompatActivity {

    /**
     * Indexed by grid position. It must keep the array's order, because the position the listener
     * sends back is taken to mean that texture.
     */
    ArrayList<BgModel> models = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textures);

        // Position n holds texture n. For example, a tap on position 5 returns texture5 together
        // with position 5, which is what pickedTextureSetsBackgroundAndLabelColour checks.
        int[] textures = {R.drawable.texture0, R.drawable.texture1, R.drawable.texture2, R.drawable.texture3,
                R.drawable.texture4, R.drawable.texture5, R.drawable.texture6, R.drawable.texture7,
                R.drawable.texture8, R.drawable.texture9, R.drawable.texture10, R.drawable.texture11,
                R.drawable.texture12, R.drawable.texture13, R.drawable.texture14, R.drawable.texture15,
                R.drawable.texture16, R.drawable.texture17, R.drawable.texture18, R.drawable.texture19,
                R.drawable.texture20, R.drawable.texture21, R.drawable.texture22};
        for (int texture : textures) {
            models.add(new BgModel(texture));
        }

        GridView grid = findViewById(R.id.textures);
        // Resource 0 is passed as the layout because getView builds its views itself and never
        // inflates one.
        grid.setAdapter(new ArrayAdapter<BgModel>(this, 0, models) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view from this adapter is always an ImageView, so the cast holds. The
                // image is set every time because a recycled view still shows the texture it held
                // before.
                ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                image.setImageResource(models.get(position).getImage());
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("imageselected", models.get(position).getImage());
                intent.putExtra("imageposition", position);
                // The caller only receives the result if it started this screen for a result.
                // finish() then delivers the intent.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
