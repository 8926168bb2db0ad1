/*
 * Builds a logged-in account screen inside a left panel. The panel holds a background and shadow,
 * a back label, an avatar, a nickname and id, a balance row, a paged list of consume records with
 * a slider track, and a logout label. updateContent scales sizes from a 1342-wide reference (the
 * track's height and offset use 1920), layoutChildren stacks the pieces top to bottom from those
 * sizes, and onMeasure and onLayout apply them. Focus sits either on the logout label or on the
 * record list. KeyTop and KeyBottom switch between them, and KeyLeft and KeyRight turn pages of
 * four records while the list has focus.
 */
package com.sysato.tv.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.tv.activity.HasLoginedActivity;
import com.sysato.tv.models.api.UserConsumeRecord;
import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tv.view.item.TitleSubtitleItem;
import com.sysato.tvboy.R;

public class LoginedInfoLayout
  extends ResizableViewGroup
{
  private HasLoginedActivity activity;
  private ImageView avatarImage;
  private int avatarWidth;
  private int avatarHeight;
  private Rect avatarRect;
  private ImageView bgImage;
  private int bgHeight;
  private Rect bgRect;
  private ImageView bgShadowImage;
  private int shadowHeight;
  private Rect shadowRect;
  private int shadowWidth;
  private TextView backText;
  private int backTextWidth;
  private int backTextHeight;
  private Rect backRect;
  private TextView idText;
  private TextView nicknameText;
  private TextView balanceTypeText;
  private ImageView balanceIconImage;
  private int balanceIconWidth;
  private int balanceIconHeight;
  private Rect balanceIconRect;
  private TextView balanceText;
  private LinearLayout consumeLayout;
  private View sliderView;
  private View sliderBgView;
  private int consumeWidth;
  private int consumeHeight;
  private int idWidth;
  private int idHeight;
  private Rect idRect;
  private int nicknameWidth;
  private int nicknameHeight;
  private Rect nicknameRect;
  private int sliderBgWidth;
  private int sliderBgHeight;
  private int sliderWidth;
  private int balanceTypeWidth;
  private int balanceTypeHeight;
  private int balanceWidth;
  private int balanceHeight;
  private TextView logoutText;
  private int logoutWidth;
  private int logoutHeight;
  
  private Rect sliderRect;
  private Rect sliderBgRect;
  private Rect consumeRect;
  private Rect balanceRect;
  private Rect balanceTypeRect;
  private Rect logoutRect;
  
  private int leftPanelWidth;
  /**
   * showCurrentPage reads indexes up to recordCount - 1 from here, so records must hold at least
   * recordCount entries.
   */
  private UserConsumeRecord.Data[] records;
  private int recordCount = 0;
  private int pageCount = 0;
  /**
   * currentPage counts from 1, and turnPage keeps it between 1 and pageCount.
   */
  private int currentPage = 1;
  /**
   * One slot per record on a page. The 4 here must match the 4 used in showCurrentPage.
   */
  private TitleSubtitleItem[] recordItems = new TitleSubtitleItem[4];
  /**
   * While busy is true, turnPage ignores page keys.
   */
  private boolean busy = false;
  private TextView loadingText;
  
  public LoginedInfoLayout(HasLoginedActivity activity)
  {
    super(activity);
    LayoutInflater.from(activity).inflate(R.layout.activity_has_logined, this);
    this.activity = activity;
    this.bgImage = ((ImageView)findViewById(R.id.logined_bg));
    this.bgShadowImage = ((ImageView)findViewById(R.id.logined_bg_shadow));
    this.backText = ((TextView)findViewById(R.id.logined_back));
    this.avatarImage = ((ImageView)findViewById(R.id.logined_avatar));
    this.idText = ((TextView)findViewById(R.id.logined_id));
    this.nicknameText = ((TextView)findViewById(R.id.logined_nickname));
    this.balanceTypeText = ((TextView)findViewById(R.id.logined_balance_type));
    this.balanceIconImage = ((ImageView)findViewById(R.id.logined_balance_icon));
    this.balanceText = ((TextView)findViewById(R.id.logined_balance));
    this.consumeLayout = ((LinearLayout)findViewById(R.id.consume_record));
    this.sliderBgView = findViewById(R.id.slider_bg);
    this.sliderView = findViewById(R.id.slider);
    this.logoutText = ((TextView)findViewById(R.id.log_out));
    // The logout label starts selected and focusable, so focus begins on it, and KeyLeft and
    // KeyRight return false until KeyTop moves focus to the list.
    this.logoutText.setFocusable(true);
    this.logoutText.setSelected(true);
    // The message view is built in code and attached to the record list by showMessage.
    this.loadingText = new TextView(this.activity);
    showMessage(this.activity.getString(R.string.loading_data));
    getUserInfo();
  }
  
  private void showMessage(String message)
  {
    this.loadingText.setText(message);
    this.loadingText.setGravity(Gravity.CENTER);
    // addView needs loadingText to have no parent yet, so this can only run while the message is
    // not already in the list.
    this.consumeLayout.addView(this.loadingText);
    // addView has assigned layout params by now, so this is not null. MATCH_PARENT both
    // ways makes the message fill the list.
    ViewGroup.LayoutParams layoutParams = this.loadingText.getLayoutParams();
    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    // The text size is fitted from 24 units of the 1342 reference, 1920 * 24 / 1342 = 34 on a
    // 1920-wide screen.
    this.loadingText.setTextSize(fitTextSize(this.loadingText, this.screenWidth * 24 / 1342));
    this.loadingText.setLayoutParams(layoutParams);
    this.loadingText.setTextColor(Color.WHITE);
    // INVISIBLE: the slider keeps its space but is not drawn.
    this.sliderBgView.setVisibility(View.INVISIBLE);
    this.sliderView.setVisibility(View.INVISIBLE);
    refreshLayout();
  }
  
  // Pages wrap around in both directions.
  private void turnPage(boolean previous)
  {
    // true means previous page, false means next page. Nothing happens while there is no page.
    if (this.busy || this.pageCount < 1) {
      return;
    }
    if (previous)
    {
      // With pageCount 3, going back from page 1 gives page 3, and going forward from page 3 gives
      // page 1.
      this.currentPage = (this.currentPage - 1 == 0 ? this.pageCount : this.currentPage - 1);
    }
    else
    {
      this.currentPage = (this.currentPage + 1 > this.pageCount ? 1 : this.currentPage + 1);
    }
    showCurrentPage();
  }
  
  @Override
  public boolean KeyBottom()
  {
    // The list's focusable flag marks that focus is on the list. This clears it and hands focus
    // back to the logout label, returning false when focus is already there.
    if (this.consumeLayout.isFocusable())
    {
      this.consumeLayout.setFocusable(false);
      this.consumeLayout.setSelected(false);
      this.logoutText.setSelected(true);
      this.logoutText.setFocusable(true);
      return true;
    }
    return false;
  }
  
  @Override
  public boolean KeyLeft()
  {
    // Paging is allowed whenever the logout label is not selected; turnPage still ignores the key
    // when there is no page or busy is set.
    if (!this.logoutText.isSelected())
    {
      turnPage(true);
      return true;
    }
    return false;
  }
  
  @Override
  public boolean KeyRight()
  {
    if (!this.logoutText.isSelected())
    {
      turnPage(false);
      return true;
    }
    return false;
  }
  
  @Override
  public boolean KeyTop()
  {
    // Focus moves from the logout label to the list by making the list focusable; the list is not
    // marked selected. The result is false when the logout label is not selected.
    if (this.logoutText.isSelected())
    {
      this.logoutText.setFocusable(false);
      this.logoutText.setSelected(false);
      this.consumeLayout.setFocusable(true);
      return true;
    }
    return false;
  }
  
  @Override
  public void updateContent()
  {
    // Sizes scale from the 1342 reference. On a 1920-wide screen leftPanelWidth is 1920 * 504 /
    // 1342 = 721 and the avatar is a 217 px square.
    this.leftPanelWidth = (this.screenWidth * 504 / 1342);
    this.bgHeight = this.screenHeight;
    this.shadowWidth = (this.screenWidth * 20 / 1342);
    this.shadowHeight = this.screenHeight;
    // The back label, balance and balance type get a fitted text size and are measured
    // unspecified, so their widths follow the text while their heights are fixed values.
    this.backText.setTextSize(fitTextSize(this.backText, this.screenWidth * 33 / 1342));
    measureUnspecified(this.backText);
    this.backTextWidth = this.backText.getMeasuredWidth();
    this.backTextHeight = (this.screenWidth * 50 / 1342);
    this.avatarWidth = (this.screenWidth * 152 / 1342);
    this.avatarHeight = this.avatarWidth;
    this.nicknameWidth = this.leftPanelWidth;
    this.nicknameHeight = (this.screenWidth * 50 / 1342);
    this.idWidth = this.leftPanelWidth;
    this.idHeight = (this.screenWidth * 50 / 1342);
    this.balanceIconWidth = (this.screenWidth * 28 / 1342);
    this.balanceIconHeight = this.balanceIconWidth;
    this.balanceText.setTextSize(fitTextSize(this.balanceText, this.screenWidth * 56 / 1342));
    measureUnspecified(this.balanceText);
    this.balanceWidth = this.balanceText.getMeasuredWidth();
    this.balanceHeight = (this.screenWidth * 54 / 1342);
    this.balanceTypeText.setTextSize(fitTextSize(this.balanceTypeText, this.screenWidth * 26 / 1342));
    measureUnspecified(this.balanceTypeText);
    this.balanceTypeWidth = this.balanceTypeText.getMeasuredWidth();
    // balanceHeight is 54 units, 77 on 1920, so balanceTypeHeight is half of that, 38.
    this.balanceTypeHeight = (this.balanceHeight / 2);
    this.consumeHeight = (this.screenWidth * 272 / 1342);
    this.consumeWidth = (this.screenWidth * 380 / 1342);
    this.consumeLayout.setPadding(this.screenWidth * 30 / 1342, this.screenWidth * 22 / 1342, this.screenWidth * 13 / 1342, 0);
    // Integer division happens before the doubling. On 1920, consumeWidth is 543 and 1920 * 25 /
    // 1342 = 35, so the track is 543 - 70 = 473 wide, leaving 35 on each side inside the list.
    this.sliderBgWidth = (this.consumeWidth - this.screenWidth * 25 / 1342 * 2);
    // The track height uses the 1920 reference, giving 8 px on a 1920-wide screen.
    this.sliderBgHeight = (this.screenWidth * 8 / 1920);
    this.logoutWidth = (this.screenWidth * 226 / 1342);
    this.logoutHeight = (this.screenWidth * 50 / 1342);
  }
  
  @Override
  public void initViews(Context context) {}
  
  @Override
  public void layoutChildren(boolean changed, int l, int t, int r, int b)
  {
    this.bgRect.top = 0;
    this.bgRect.bottom = this.screenHeight;
    this.bgRect.left = 0;
    this.bgRect.right = this.leftPanelWidth;
    // The background and shadow cover the full height, and the shadow starts at the panel's right
    // edge and extends shadowWidth beyond it.
    this.shadowRect.top = 0;
    this.shadowRect.bottom = this.shadowHeight;
    this.shadowRect.left = this.leftPanelWidth;
    this.shadowRect.right = (this.leftPanelWidth + this.shadowWidth);
    this.backRect.top = (this.screenWidth * 30 / 1342);
    this.backRect.bottom = (this.backRect.top + this.backTextHeight);
    // Left equals top, so the back label is the same distance from the top and left edges, 42 on a
    // 1920-wide screen.
    this.backRect.left = this.backRect.top;
    this.backRect.right = (this.backRect.left + this.backTextWidth);
    // On 1920 by 1080: 1920 * 630 / 1342 = 901, (1080 - 901) * 132 / 162 = 145, and subtracting
    // 1920 * 58 / 1342 = 82 gives a top of 63. A screen shorter than the 630-unit term makes the
    // first part negative.
    this.avatarRect.top = ((this.screenHeight - this.screenWidth * 630 / 1342) * 132 / 162 - this.screenWidth * 58 / 1342);
    this.avatarRect.bottom = (this.avatarRect.top + this.avatarHeight);
    this.avatarRect.left = ((this.leftPanelWidth - this.avatarWidth) / 2);
    this.avatarRect.right = (this.avatarRect.left + this.avatarWidth);
    // The nickname and id stack directly under the avatar and span the whole panel width.
    this.nicknameRect.top = this.avatarRect.bottom;
    this.nicknameRect.bottom = (this.nicknameRect.top + this.nicknameHeight);
    this.nicknameRect.left = 0;
    this.nicknameRect.right = this.leftPanelWidth;
    this.idRect.top = this.nicknameRect.bottom;
    this.idRect.bottom = (this.idRect.top + this.idHeight);
    this.idRect.left = 0;
    this.idRect.right = this.leftPanelWidth;
    this.balanceIconRect.top = (this.idRect.bottom + this.screenWidth * 8 / 1342);
    this.balanceIconRect.bottom = (this.balanceIconRect.top + this.balanceIconHeight);
    // The icon, balance and type form one row centred in the panel, with two 8-unit gaps counted
    // as 16. On 1920 the icon is 40 and the gaps total 22, so balanceWidth 100 and
    // balanceTypeWidth 60 give a left of (721 - 222) / 2 = 249.
    this.balanceIconRect.left = ((this.leftPanelWidth - this.balanceIconWidth - this.balanceWidth - this.balanceTypeWidth - this.screenWidth * 16 / 1342) / 2);
    this.balanceIconRect.right = (this.balanceIconRect.left + this.balanceIconWidth);
    // The three row pieces use different tops relative to the id's bottom: the icon 8 units below,
    // the balance 10 above and the type 12 below.
    this.balanceRect.top = (this.idRect.bottom - this.screenWidth * 10 / 1342);
    this.balanceRect.bottom = (this.balanceRect.top + this.balanceHeight);
    this.balanceRect.left = (this.balanceIconRect.right + this.screenWidth * 8 / 1342);
    this.balanceRect.right = (this.balanceRect.left + this.balanceWidth);
    this.balanceTypeRect.top = (this.idRect.bottom + this.screenWidth * 12 / 1342);
    this.balanceTypeRect.bottom = (this.balanceTypeRect.top + this.balanceTypeHeight);
    this.balanceTypeRect.left = (this.balanceRect.right + this.screenWidth * 8 / 1342);
    this.balanceTypeRect.right = (this.balanceTypeRect.left + this.balanceTypeWidth);
    this.consumeRect.top = (this.balanceRect.bottom + this.screenWidth * 10 / 1342);
    this.consumeRect.bottom = (this.consumeRect.top + this.consumeHeight);
    // The list is centred in the panel. On 1920 its left is (721 - 543) / 2 = 89, and the track
    // starts 35 further in, at 124.
    this.consumeRect.left = ((this.leftPanelWidth - this.consumeWidth) / 2);
    this.consumeRect.right = (this.consumeRect.left + this.consumeWidth);
    // On a 1920-wide screen the track lies 340 px below the list top, inside the list's 389 px
    // height.
    this.sliderBgRect.top = (this.consumeRect.top + this.screenWidth * 340 / 1920);
    this.sliderBgRect.bottom = (this.sliderBgRect.top + this.sliderBgHeight);
    this.sliderBgRect.left = (this.consumeRect.left + this.screenWidth * 25 / 1342);
    this.sliderBgRect.right = (this.sliderBgRect.left + this.sliderBgWidth);
    // The logout label sits 26 units below the list and is centred in the panel.
    this.logoutRect.top = (this.consumeRect.bottom + this.screenWidth * 26 / 1342);
    this.logoutRect.bottom = (this.logoutRect.top + this.logoutHeight);
    this.logoutRect.left = ((this.leftPanelWidth - this.logoutWidth) / 2);
    this.logoutRect.right = (this.logoutRect.left + this.logoutWidth);
  }
  
  @Override
  public void initData()
  {
    this.bgRect = new Rect();
    this.shadowRect = new Rect();
    this.backRect = new Rect();
    this.avatarRect = new Rect();
    this.nicknameRect = new Rect();
    this.idRect = new Rect();
    this.balanceRect = new Rect();
    this.balanceIconRect = new Rect();
    this.balanceTypeRect = new Rect();
    this.consumeRect = new Rect();
    this.sliderBgRect = new Rect();
    this.sliderRect = new Rect();
    this.logoutRect = new Rect();
  }
  
  @Override
  public void bindData(Context context) {}
  
  @Override
  public void initChildViews() {}
  
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    super.onLayout(changed, l, t, r, b);
    // sliderView is absent here and from onMeasure; its bounds are set only by setSliderPosition.
    layoutView(this.bgImage, this.bgRect);
    layoutView(this.bgShadowImage, this.shadowRect);
    layoutView(this.avatarImage, this.avatarRect);
    layoutView(this.nicknameText, this.nicknameRect);
    layoutView(this.idText, this.idRect);
    layoutView(this.balanceTypeText, this.balanceTypeRect);
    layoutView(this.balanceIconImage, this.balanceIconRect);
    layoutView(this.balanceText, this.balanceRect);
    layoutView(this.consumeLayout, this.consumeRect);
    layoutView(this.sliderBgView, this.sliderBgRect);
    layoutView(this.logoutText, this.logoutRect);
    layoutView(this.backText, this.backRect);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measureExactlyChild(this.bgImage, this.leftPanelWidth, this.bgHeight);
    measureExactlyChild(this.bgShadowImage, this.shadowWidth, this.shadowHeight);
    measureExactlyChild(this.backText, this.backTextWidth, this.backTextHeight);
    measureExactlyChild(this.avatarImage, this.avatarWidth, this.avatarHeight);
    measureExactlyChild(this.nicknameText, this.nicknameWidth, this.nicknameHeight);
    measureExactlyChild(this.idText, this.idWidth, this.idHeight);
    measureExactlyChild(this.balanceTypeText, this.balanceTypeWidth, this.balanceTypeHeight);
    measureExactlyChild(this.balanceIconImage, this.balanceIconWidth, this.balanceIconHeight);
    measureExactlyChild(this.balanceText, this.balanceWidth, this.balanceHeight);
    measureExactlyChild(this.consumeLayout, this.consumeWidth, this.consumeHeight);
    measureExactlyChild(this.sliderBgView, this.sliderBgWidth, this.sliderBgHeight);
    measureExactlyChild(this.logoutText, this.logoutWidth, this.logoutHeight);
  }
  
  public void setLogoutListener(View.OnClickListener listener)
  {
    // Logout click handling comes from the caller; this only attaches it to the label.
    this.logoutText.setOnClickListener(listener);
  }
  
  /**
   * Places the slider over the track as segment number page (1-based). With sliderWidth 110,
   * page 3 starts 220 px from the track's left.
   */
  private void setSliderPosition(int page)
  {
    // The slider copies the track's vertical bounds, so sliderBgRect must already have been filled
    // by layoutChildren.
    this.sliderRect.top = this.sliderBgRect.top;
    this.sliderRect.bottom = this.sliderBgRect.bottom;
    this.sliderRect.left = (this.sliderBgRect.left + (page - 1) * this.sliderWidth);
    this.sliderRect.right = (this.sliderRect.left + this.sliderWidth);
    layoutView(this.sliderView, this.sliderRect);
    refreshLayout();
  }
  
  private void showCurrentPage()
  {
    // On every page but the last, shownCount stays 4. The loop below makes all four items visible
    // again, undoing any hiding done on the last page.
    int shownCount = 4;
    int i;
    if (this.currentPage == this.pageCount)
    {
      // The last page may hold fewer than four records; hide the unused items.
      shownCount = this.recordCount - (this.currentPage - 1) * 4;
      if (shownCount < 4)
      {
        i = shownCount;
        while (i < 4)
        {
          this.recordItems[i].setVisibility(View.INVISIBLE);
          i += 1;
        }
      }
    }
    i = 0;
    while (i < shownCount)
    {
      this.recordItems[i].setVisibility(View.VISIBLE);
      // The record index is (page - 1) * 4 + slot, so page 3, slot 1 reads records[9]. Every
      // recordItems entry used here must exist before a page is shown.
      UserConsumeRecord.Data record = this.records[((this.currentPage - 1) * 4 + i)];
      this.recordItems[i].setTexts(record.title, record.subtitle);
      i += 1;
    }
    // Each page change repositions the slider, and setSliderPosition also calls refreshLayout.
    setSliderPosition(this.currentPage);
  }
  
  private void getUserInfo() {}
}
