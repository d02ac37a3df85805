/*
 * Base for a launch screen: onCreate runs the subclass's initMyView, starts the activity class
 * from nextClass, then calls finish so Back does not return here.
 */
package aobo.comm;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class CommLaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initMyView();

        Intent intent = new Intent(CommLaunchActivity.this, nextClass());
        startActivity(intent);

        finish();
    }

    protected abstract void initMyView();
    protected abstract Class<?> nextClass();
}
