/*
 * Builds a vertical popup menu of text items for an AlertDialog, choosing titles and action ids
 * from the menu type and, for download menus, from the download status and whether the package is
 * installed. The four-argument constructor runs the setup in a fixed order: menu data first, then
 * item views, then margins, rects and sizes from the screen size. onMeasure fills each item's rect
 * and onLayout places the items there. Key navigation moves selectedIndex; a tap or clickSelected
 * passes the item's action id to handleMenuAction, which ends by dismissing the dialog.
 */
package com.sysato.tv.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysato.db.ApkDb.ApkDownloadInfo;
import com.sysato.download.services.apk.ApkDownloadTask;
import com.sysato.tv.models.api.AppInfo;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.util.PackageUtils;
import com.sysato.tvboy.R;

public class ApkMenuView extends ViewGroup {
	private TextView[] itemViews;
	private Rect[] itemRects;
	private String[] menuTitles;
	private AlertDialog dialog;
	private int itemWidth;
	private int itemHeight;
	private int leftMargin;
	private int rightMargin;
	private int topMargin;
	private int bottomMargin;
	private int screenWidth;
	private int screenHeight;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Action id for each item, parallel to menuTitles; createMenuItems also uses it as the view
	 * id, so taps and key clicks reach the same action.
	 */
	private int[]menuTypes;
	private int menuType;
	//download menu relative fiedls
	private ApkDownloadInfo downloadInfo;
	
	//app menu relative fiedls;
	private AppInfo dataInfo;
	/**
	 * Starts at 0 to match createMenuItems, which highlights item 0.
	 */
	private int selectedIndex = 0;
	
	/**
	 * Only the four-argument constructor loads menu data and computes sizes; this constructor and
	 * the AttributeSet one leave the arrays and sizes unset.
	 */
	public ApkMenuView(Context context){
		this(context,null);
	}
	/**
	 * Passes no download info, so it suits menu types 1, 2 and 3; type 0 reads downloadInfo.status
	 * while loading.
	 */
	public ApkMenuView(Context context, int menuType,AlertDialog dialog){
		this(context,menuType,dialog,null);
	}
	public ApkMenuView(Context context, int menuType,AlertDialog dialog, ApkDownloadInfo downloadInfo) {
		this(context);
		this.setBackgroundResource(R.drawable.download_apk_item_selector_bg);
		this.menuType = menuType;
		this.dialog = dialog;
		this.downloadInfo = downloadInfo;
		// Screen size must be known before computeMargins and computeItemSize, which scale from
		// it.
		this.screenWidth = getResources().getDisplayMetrics().widthPixels;
		this.screenHeight = getResources().getDisplayMetrics().heightPixels;
		// loadMenuData must come first because every later step reads menuTitles; computeViewSize
		// comes last because it adds margins and item size.
		loadMenuData(context);
		createMenuItems(context);
		computeMargins();
		createItemRects();
		computeItemSize();
		computeViewSize();
	}

	public ApkMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void createMenuItems(Context context) {
		int len = menuTitles.length;
		itemViews = new TextView[len];
		for(int i=0;i<len;i++){
			TextView view = new TextView(context);
			view.setTextColor(getResources().getColorStateList(R.color.download_apk_text_selector_bg));
			view.setBackgroundResource(R.drawable.download_apk_item_selector_bg);
			view.setText(menuTitles[i]);
			view.setGravity(Gravity.CENTER);
			view.setId(menuTypes[i]);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.down_load_layout_prompt));
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					handleMenuAction(v.getId());
				}
			});
			addView(view);
			itemViews[i] = view;
		}
		
		// Assumes at least one title; an unrecognised download status leaves menuTitles unset
		// before this point.
		itemViews[0].setSelected(true);
	}
	
	/**
	 * Download menus (type 0) switch on status: 3 and 4 share one menu, and status 2 picks id 5 or
	 * 6 depending on whether the package is installed. Every download menu ends with ids 2 and 3,
	 * and id 3 dismisses the dialog. For example, status 2 with the package not installed gives
	 * {6,2,3}, so the first item installs the downloaded file.
	 */
	private void loadMenuData(Context context){
		if(menuType == 0){
				// the menu ids double as the item view ids
				switch (downloadInfo.status) {
				case 3:
				case 4:
					this.menuTitles = getResources().getStringArray(R.array.download_apk_menu_status_fial);
					this.menuTypes = new int[]{4,2,3};
					break;
				case 0:
					this.menuTitles = getResources().getStringArray(R.array.download_apk_menu_status_pause);
					this.menuTypes = new int[]{0,2,3};
					break;
				case 1:
					this.menuTitles = getResources().getStringArray(R.array.download_apk_menu_status_start);
					this.menuTypes = new int[]{1,2,3};
					break;
				case 2:
					if(PackageUtils.isInstalled(context.getApplicationContext(),downloadInfo.packageName)){
						this.menuTitles = getResources().getStringArray(R.array.download_apk_menu_status_installed);
						this.menuTypes = new int[]{5,2,3};
					}else{
						this.menuTitles = getResources().getStringArray(R.array.download_apk_menu_status_no_install);
						this.menuTypes = new int[]{6,2,3};
					}
					break;
				default:
					break;
				}
		}else if(menuType == 1){
			this.menuTitles = getResources().getStringArray(R.array.app_menu_already_install);
			this.menuTypes = new int[]{7,8,3};
		}else if(menuType == 3){
			this.menuTitles = getResources().getStringArray(R.array.app_menu_system_install);
			this.menuTypes = new int[]{7,3};
		
		}else if(menuType == 2){
			this.menuTitles = getResources().getStringArray(R.array.app_menu_recent_use);
			this.menuTypes = new int[]{7,9,3};
		}
	}
	private void createItemRects() {
		int len = menuTitles.length;
		itemRects = new Rect[len];
		for(int i=0;i<len;i++){
			itemRects[i] = new Rect();
		}
	}	
	private void computeMargins(){
		// Both margins use a 1920 divisor, even the vertical one; on a 1920x1080 screen the top
		// margin is 1080*98/1920 = 55 and the left margin is 295.
		topMargin = screenHeight*98/1920;
		bottomMargin = topMargin;
		leftMargin = screenWidth*295/1920;
		rightMargin = leftMargin;

	}
	private void computeItemSize() {
		// On 1920x1080 an item is 350 by 95 pixels.
		itemWidth = screenWidth*350/1920;
		itemHeight = screenHeight*95/1080;	
	}
	private void computeViewSize() {
		// Height grows with item count: three items on 1920x1080 give 55+55+3*95 = 395, and the
		// width is 295+295+350 = 940.
		viewHeight = topMargin+bottomMargin+itemHeight*menuTitles.length;
		viewWidth = leftMargin+rightMargin+itemWidth;
		
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int len = menuTitles.length;
		for(int i=0;i<len;i++){
			TextView child = itemViews[i];
			child.layout(itemRects[i].left, itemRects[i].top, itemRects[i].right,itemRects[i].bottom);
		}		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for(TextView view:itemViews){
			view.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
		}
	
		int len = menuTitles.length;
		for(int i=0;i<len;i++){
			itemRects[i].left = leftMargin;
			itemRects[i].right = itemRects[i].left+itemWidth;
			// Items stack without gaps; on 1920x1080, item 2 spans 245 to 340.
			itemRects[i].top = topMargin+itemHeight*i;
			itemRects[i].bottom = itemRects[i].top +itemHeight;
		}
		setMeasuredDimension(viewWidth, viewHeight);
	}
	
	public void selectNext(){
		// Stops at the last item instead of wrapping; selectPrevious stops at 0 the same way.
		if(selectedIndex<menuTitles.length-1){
			itemViews[selectedIndex].setSelected(false);
			selectedIndex++;
			itemViews[selectedIndex].setSelected(true);	
		}
	}
	
	public void selectPrevious(){
		if(selectedIndex>0){
			itemViews[selectedIndex].setSelected(false);
			selectedIndex--;
			itemViews[selectedIndex].setSelected(true);
		}
	}
	
	public void clickSelected(){
		handleMenuAction(this.menuTypes[selectedIndex]);
	}
	
	public int getViewHeight() {
		return viewHeight;
	}
	public int getViewWidth() {
		return viewWidth;
	}
	
	//for app menu ui
	public void setDataInfo(AppInfo data){
		this.dataInfo = data;
	}
	public int getClickMenuType(){
		return this.menuTypes[selectedIndex];
	}
	/**
	 * Id 6 installs the file named by ApkDownloadTask.buildFileName, 7 launches the app and 8
	 * uninstalls it. Other ids have no work here.
	 */
	private void handleMenuAction(int menuItemId) {
		switch (menuItemId) {
		case 6:
			if(downloadInfo!=null){
				String fileName = ApkDownloadTask.buildFileName(downloadInfo);
				AppUtils.installApk(getContext(), fileName);
			}
			break;
		case 7:
			if(dataInfo!=null&&!TextUtils.isEmpty(dataInfo.packageName)){
				String packageName = dataInfo.packageName;
				PackageUtils.launchApp(getContext(), packageName);
			}
			break;
		case 8:
			if(dataInfo!=null&&!TextUtils.isEmpty(dataInfo.packageName)){
				AppUtils.uninstallApp(getContext(), dataInfo.packageName);
			}
			break;
		case 3:
			dialog.dismiss();
			break;
		default:
			break;
		}
		// Every id reaches this call, so any choice closes the dialog; dialog must therefore be
		// non-null.
		dialog.dismiss();
	}
}
