/*
 * Shows the prompt layout, and the left toolbar button closes the screen. Binding runs after
 * setContentView because the toolbar view must already exist.
 */
package com.belnenix.smartsensor.view.preference;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnenix.smartsensor.R;

public class PromptActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_prompt);
    ButterKnife.bind(this);
  }

  @OnClick(R.id.toolbar_function_left)
  public void onClick() {
    this.finish();
  }
}
