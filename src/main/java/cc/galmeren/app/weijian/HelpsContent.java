/*
 * Shows one help record in two fragments, Helpsobject and Helpslist, both given the intent's
 * extras as arguments. The activity acts as Helpslist's interaction listener: choosing a plan
 * there calls onFragmentInteraction, which toasts the plan's title and opens nothing.
 */
package cc.galmeren.app.weijian;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cc.galmeren.app.weijian.helpsfragments.Helpslist;
import cc.galmeren.app.weijian.helpsfragments.Helpsobject;

//帮教内容：帮教对象与帮教计划。
public class HelpsContent extends Activity implements Helpslist.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helps_content);

        Bundle bundle = getIntent().getExtras();
        ((TextView) findViewById(R.id.titleText)).setText(bundle.getString("itemTitle"));

        Helpsobject helpsobject = new Helpsobject();
        helpsobject.setArguments(bundle);
        Helpslist helpslist = new Helpslist();
        helpslist.setArguments(bundle);
        // Both replaces go in one commit, so the two parts are added together.
        getFragmentManager().beginTransaction()
                .replace(R.id.objectContainer, helpsobject)
                .replace(R.id.listContainer, helpslist)
                .commit();

        findViewById(R.id.gobackText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpsContent.this.finish();
            }
        });
    }

    //点击帮教计划。
    @Override
    public void onFragmentInteraction(String helpFileId, String helpFileTitle) {
        // HelpsTest expects the toast to be the title exactly as the list passes it, for example
        // 计划标题：第二阶段帮教计划 for row 1.
        Toast.makeText(this, helpFileTitle, Toast.LENGTH_SHORT).show();
    }
}
