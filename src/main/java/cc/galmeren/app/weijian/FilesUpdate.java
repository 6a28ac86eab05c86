/*
 * Hosts the Update1 fragment for adding or editing a case, with the caller's extras as its
 * arguments. A save action in the title bar hands the work to Update1.setUpdate. RESULT_OK with
 * the same extras is set before any save, so returning reloads FilesContent whether or not a save
 * happened.
 */
package cc.galmeren.app.weijian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.galmeren.app.weijian.filesfragments.Update1;

//案件的新增或者修改。
public class FilesUpdate extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files_content);

        Bundle bundle = getIntent().getExtras();
        ((TextView) findViewById(R.id.titleText)).setText(bundle.getString("itemTitle"));

        // Final so that the save listener can reach this same instance.
        final Update1 update1 = new Update1();
        update1.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.contentContainer, update1).commit();

        setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
        findViewById(R.id.gobackText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilesUpdate.this.finish();
            }
        });

        //保存。
        TextView actionText = (TextView) findViewById(R.id.actionText);
        actionText.setText("保存");
        actionText.setVisibility(View.VISIBLE);
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update1.setUpdate();
            }
        });
    }
}
