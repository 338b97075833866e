package kingdom.strategy.alexander.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.dtos.GameTutorialDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;

/**
 * Shows the tutorial steps of the extra tutorial_json one at a time, marking the rectangle that
 * tutorial_params ("<step>=<left>_<top>_<w>_<h> ...") gives for the step. A tap goes to the next
 * step; after the last one isTutorialEnd() answers true once and the screen closes.
 */
public class GameTutorialActivity extends BaseActivity {

    private static boolean tutorialEnd = false;

    private GameTutorialDto dto;
    private final Map<String, int[]> rects = new HashMap<String, int[]>();
    private int index = 0;

    /** True once after the last step was passed; reading it resets it. */
    public static boolean isTutorialEnd() {
        boolean end = tutorialEnd;
        tutorialEnd = false;
        return end;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_tutorial);
        addHeader(LanguageUtil.getValue(database.db, "label.tutorial", getString(R.string.tutorial)));
        // The rectangle is placed in the content frame itself, so the header does not shift it from the panel's coordinates.
        View rect = findViewById(R.id.tutorial_rect);
        ((ViewGroup) rect.getParent()).removeView(rect);
        ((ViewGroup) findViewById(android.R.id.content)).addView(rect);

        dto = (GameTutorialDto) JsonUtil.getObject(GameTutorialDto.class, "{\"tutorial\":" + getIntent().getStringExtra("tutorial_json") + "}");
        String params = getIntent().getStringExtra("tutorial_params");
        if (params != null) {
            for (String part : params.trim().split(" ")) {
                String[] stepRect = part.split("=");
                String[] values = stepRect[1].split("_");
                rects.put(stepRect[0], new int[]{Integer.parseInt(values[0]), Integer.parseInt(values[1]),
                        Integer.parseInt(values[2]), Integer.parseInt(values[3])});
            }
        }

        findViewById(R.id.tutorial_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index++;
                showStep();
            }
        });
        showStep();
    }

    private void showStep() {
        if (dto == null || dto.tutorial == null || index >= dto.tutorial.size()) {
            tutorialEnd = true;
            finish();
            return;
        }
        GameTutorialDto.Tutorial step = dto.tutorial.get(index);
        ((TextView) findViewById(R.id.tutorial_text)).setText(step.text);
        View rect = findViewById(R.id.tutorial_rect);
        int[] r = rects.get("" + step.step);
        if (r == null) {
            rect.setVisibility(View.GONE);
        } else {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(r[2], r[3]);
            lp.leftMargin = r[0];
            lp.topMargin = r[1];
            rect.setLayoutParams(lp);
            rect.setVisibility(View.VISIBLE);
        }
    }
}
