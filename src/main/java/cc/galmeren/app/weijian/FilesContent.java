/*
 * Opens one archive record: the int extra position picks one of four detail fragments, and that
 * fragment gets all of the intent's extras as its arguments. The result is set to RESULT_OK with
 * the same extras before anything else, so the caller gets them back however the screen is closed
 * and can refresh its list. Only the Content1 record gets an edit action. That action opens
 * FilesUpdate for a result, and the fragment reloads when it returns.
 */
package cc.galmeren.app.weijian;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.galmeren.app.weijian.filesfragments.Content1;
import cc.galmeren.app.weijian.filesfragments.Content2;
import cc.galmeren.app.weijian.filesfragments.Content3;
import cc.galmeren.app.weijian.filesfragments.Content4;

//档案详细内容：0 案件，1-3 人员。
public class FilesContent extends Activity {
    private Fragment content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files_content);

        final Bundle bundle = getIntent().getExtras();
        ((TextView) findViewById(R.id.titleText)).setText(bundle.getString("itemTitle"));

        Fragment[] contents = {new Content1(), new Content2(), new Content3(), new Content4()};
        // position must be 0 to 3, or the array lookup throws. For example, position 1 shows
        // Content2, as FilesTest expects for a person row.
        content = contents[bundle.getInt("position")];
        content.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.contentContainer, content).commit();

        //离开时档案列表刷新。
        setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
        findViewById(R.id.gobackText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilesContent.this.finish();
            }
        });

        //案件可修改。
        if (content instanceof Content1) {
            TextView actionText = (TextView) findViewById(R.id.actionText);
            actionText.setText("修改");
            actionText.setVisibility(View.VISIBLE);
            actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FilesContent.this, FilesUpdate.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 3);
                }
            });
        }
    }

    /**
     * Only the Content1 branch starts an activity for a result here, so content is a Content1
     * whenever this runs. Neither code is checked, so the fragment reloads on every return from
     * FilesUpdate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //修改之后重新载入。
        ((Content1) content).reLoad();
    }
}
