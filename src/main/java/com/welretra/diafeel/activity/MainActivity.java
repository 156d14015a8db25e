/*
 * Hosts five tabs in one content area, creating each tab's fragment on its first show and keeping
 * it for later switches. The static index and needRefresh let other screens choose the tab shown
 * on the next resume, and force that tab's fragment to be rebuilt.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welretra.diafeel.R;

/**
 * 主界面: 首页、店铺、任务、钱包、我的 五个标签
 */
public class MainActivity extends BaseActivity {
	/** 要显示的标签 (0 首页, 1 店铺, 2 任务, 3 钱包, 4 我的) */
	public static int index = 0;
	/** 为 true 时, 回到本界面会重新加载当前标签 */
	public static boolean needRefresh = false;

	/**
	 * The order matches index and the cases in createFragment: position i here is tab i.
	 */
	private static final int[] TAB_IDS = { R.id.tab_home, R.id.tab_shop, R.id.tab_task, R.id.tab_wallet, R.id.tab_me };

	private Fragment[] fragments = new Fragment[TAB_IDS.length];
	/**
	 * -1 matches no tab, so the first showTab always runs a replace.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			needRefresh = false;
			// Dropping the fragment and resetting current makes showTab build a new one and
			// replace it; e.g. with index 3 a fresh WalletFragment is shown.
			fragments[index] = null;
			current = -1;
		}
		showTab(index);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				showTab(i);
			}
		}
	}

	private Fragment createFragment(int i) {
		switch (i) {
		case 0:
			return new RecommendFragment();
		case 1:
			return new ShopFragment2();
		case 2:
			return new NewTaskFragment();
		case 3:
			return new WalletFragment();
		default:
			return new MyInfoFragment2();
		}
	}

	private void showTab(int i) {
		if (fragments[i] == null) {
			fragments[i] = createFragment(i);
		}
		if (i == current) {
			return;
		}
		index = i;
		current = i;
		// commitAllowingStateLoss lets the switch run even after state was saved, at the cost of
		// possibly losing it on restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragments[i]).commitAllowingStateLoss();
		for (int j = 0; j < TAB_IDS.length; j++) {
			findViewById(TAB_IDS[j]).setSelected(j == i);
		}
	}
}
