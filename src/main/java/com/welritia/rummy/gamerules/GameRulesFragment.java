/*
 * Builds one page of a swipeable rules screen. newInstance stores the page index in the argument
 * bundle, onCreate reads it back, and onCreateView inflates one of three layouts by that index.
 * onCreateView then resizes the page's bullets, notes, example boxes and overlapping card images.
 * Every size comes from the shared GameConfig scaler, and many views are found through numbered
 * IDs built at runtime. applyTextStyle gives every page the same pixel-based, height-scaled bold
 * text.
 */
package com.welritia.rummy.gamerules;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welritia.rummy.R;
import utils.GameConfig;

// 게임 규칙 화면의 개별 페이지를 구성하는 Fragment
// 페이지 인덱스(pageIndex)에 따라 다른 레이아웃(game_rules_1/2/3)을 보여줌
// 각 페이지는 텍스트, 카드 이미지 예시, 도움말 항목으로 구성됨
public final class GameRulesFragment extends Fragment {

    /**
     * Read from the "page" argument in onCreate. Values 0, 1 and 2 pick a layout; any other value
     * leaves the default first layout with no scaling applied.
     */
    private int pageIndex;                     // 이 Fragment가 표시할 페이지 번호
    /**
     * Every pixel size in this class comes from this object's scaleHeight, scaleWidth or
     * screenHeight, so the page scales with the device.
     */
    GameConfig scaler = GameConfig.getInstance(); // 화면 크기에 따른 UI 크기 조절 유틸리티

    /**
     * The index travels in the arguments bundle rather than a constructor parameter, because the
     * framework recreates fragments through the no-argument constructor and restores only the
     * arguments.
     */
    public static Fragment newInstance(int pageIndex) {
        GameRulesFragment fragmentSecond = new GameRulesFragment();
        Bundle args = new Bundle();
        // The key "page" must match the key read back in onCreate.
        args.putInt("page", pageIndex);
        fragmentSecond.setArguments(args);
        return fragmentSecond;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the bundle set by newInstance; a fragment created any other way has no
        // arguments here.
        pageIndex = getArguments().getInt("page");
    }

    /**
     * Inflates the default layout first, then replaces it for indices 0 to 2. Each case mutates
     * the layout params of views that are not yet laid out, so the new sizes take effect at the
     * first layout pass.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 레이아웃 초기값 설정
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.game_rules_1, container, false);

        // 페이지 번호에 따라 다른 레이아웃과 컨트롤 설정
        switch (pageIndex){
            // First page: nine bulleted notes, four rows of card images, two example boxes split
            // by a divider, and four more groups of smaller cards.
            case 0:
            {
                view = (ViewGroup) inflater.inflate(R.layout.game_rules_1, container, false);
                ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
                TextView txtGeneralTitle = (TextView) view.findViewById(R.id.txtGeneralTitle);
                TextView helpNote[] = new TextView[9];
                ImageView help_dot[] = new ImageView[9];

                for (int i = 0; i < 9; i++) {
                    // IDs help_dot1 to help_dot9 and helpNote1 to helpNote9 are resolved by name.
                    // The layout must define every numbered ID, or the lookup yields no view and
                    // the params read on the next line fail.
                    help_dot[i] = (ImageView) view.findViewById(getResources().getIdentifier("help_dot"+(i+1), "id", view.getContext().getPackageName()));
                    LinearLayout.LayoutParams imgLayout = (LinearLayout.LayoutParams) help_dot[i].getLayoutParams();
                    // Bullets are square, with the same height-scaled 27-unit size and 5-unit top
                    // offset on every page.
                    imgLayout.width = imgLayout.height = scaler.scaleHeight(27);
                    imgLayout.topMargin = scaler.scaleHeight(5);

                    // 레이아웃 파라미터 보정(크기 및 margin)
                    helpNote[i] = (TextView) view.findViewById(getResources().getIdentifier("helpNote"+(i+1), "id", view.getContext().getPackageName()));
                    // The params object is changed in place without calling setLayoutParams, which
                    // works only because this view has not been measured yet.
                    LinearLayout.LayoutParams helpNoteLayout = (LinearLayout.LayoutParams) helpNote[i].getLayoutParams();
                    helpNoteLayout.leftMargin = scaler.scaleHeight(10);

                    applyTextStyle(helpNote[i], 28);
                }

                // Resolves cardLinear1 to cardLinear4, the containers holding the first set of
                // card images.
                LinearLayout cardLinear[] = new LinearLayout[4];
                for (int i = 0; i < 4; i++) {
                    cardLinear[i] = (LinearLayout) view.findViewById(getResources().getIdentifier("cardLinear"+(i+1), "id", view.getContext().getPackageName()));
                }

                RelativeLayout.LayoutParams cardLinearLayout;
                // Only the second and fourth containers (indices 1 and 3) get a 24-unit left
                // margin. The first and third keep whatever the layout gives them.
                cardLinearLayout = (RelativeLayout.LayoutParams) cardLinear[1].getLayoutParams();
                cardLinearLayout.leftMargin = scaler.scaleHeight(24);

                cardLinearLayout = (RelativeLayout.LayoutParams) cardLinear[3].getLayoutParams();
                cardLinearLayout.leftMargin = scaler.scaleHeight(24);

                ImageView cardImage[] = new ImageView[14];
                // Card width is proportional to screen height against a 1280 reference, and height
                // keeps the 63:80 ratio. Multiplying before dividing limits integer truncation.
                // Example: screenHeight 1920 gives 63*1920/1280 = 94 wide and 80*94/63 = 119 tall.
                int cardImageWidth = 63 * scaler.screenHeight / 1280;
                int cardImageHeight = 80 * cardImageWidth / 63;

                for (int i = 0; i < 14; i++) {
                    cardImage[i] = (ImageView) view.findViewById(getResources().getIdentifier("cardImage"+(i+1), "id", view.getContext().getPackageName()));

                    // A fresh params object replaces whatever the XML set, so margins or weights
                    // declared on these images are dropped.
                    LinearLayout.LayoutParams cardLinearLayout2 = new LinearLayout.LayoutParams(cardImageWidth, cardImageHeight);

                    // Indices 0, 3, 7 and 10 start a new run of cards, giving runs of 3, 4, 3 and
                    // 4 (cards 0-2, 3-6, 7-9, 10-13). Every other card gets a negative margin so
                    // it overlaps the card before it.
                    if (i != 0 && i != 3 && i != 7 && i != 10)
                        cardLinearLayout2.leftMargin = scaler.scaleHeight(-24);
                    cardImage[i].setLayoutParams(cardLinearLayout2);
                }

                LinearLayout exampleLinear1 = (LinearLayout)view.findViewById(R.id.exampleLinear1);
                LinearLayout exampleLinear2 = (LinearLayout)view.findViewById(R.id.exampleLinear2);

                LinearLayout.LayoutParams initParams = (LinearLayout.LayoutParams) exampleLinear1.getLayoutParams();
                // The margin and the vertical padding scale by width, while the horizontal padding
                // scales by height. The same mix is used for every example box in this class.
                int topPadding = (int)(scaler.scaleWidth(10));
                initParams.topMargin = topPadding;
                initParams.bottomMargin = topPadding;
                int horizontal = (int)(scaler.scaleHeight(30));
                int vertical = (int)(scaler.scaleWidth(10));
                exampleLinear1.setPadding(horizontal, vertical, horizontal, vertical);

                // The second example box receives exactly the same margins and padding as the
                // first.
                initParams = (LinearLayout.LayoutParams) exampleLinear2.getLayoutParams();
                initParams.topMargin = topPadding;
                initParams.bottomMargin = topPadding;
                horizontal = (int)(scaler.scaleHeight(30));
                vertical = (int)(scaler.scaleWidth(10));
                exampleLinear2.setPadding(horizontal, vertical, horizontal, vertical);


                // The divider is sized as a thin vertical bar: 2 height-scaled units wide and 110
                // width-scaled units tall.
                ImageView divider = (ImageView)view.findViewById(R.id.imgDivider);
                LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
                int divWidth = (int)(scaler.scaleHeight(2));
                int divHeight = (int)(scaler.scaleWidth(110));
                imgParams.width = divWidth;
                imgParams.height = divHeight;
                // topPadding is reused here for the divider's side margins, now scaled by height
                // instead of width.
                topPadding = (int)(scaler.scaleHeight(10));
                imgParams.leftMargin = topPadding;
                imgParams.rightMargin = topPadding;



                // Six example labels, txtExample1 to txtExample6, use the smaller 22-unit text.
                TextView txtPlus[] = new TextView[6];
                for (int i = 0; i < 6; i++)
                {
                    txtPlus[i] = (TextView)view.findViewById(getResources().getIdentifier("txtExample"+(i+1), "id", view.getContext().getPackageName()));
                    applyTextStyle(txtPlus[i], 22);
                    LinearLayout.LayoutParams txtLayout = (LinearLayout.LayoutParams)txtPlus[i].getLayoutParams();
                    // The first two labels get space below them; labels 3 to 6 get space above
                    // instead.
                    if (i < 2)
                        txtLayout.bottomMargin = (int)(scaler.scaleWidth(10));
                    else
                        txtLayout.topMargin = (int)(scaler.scaleWidth(10));
                }
                // Every card group except the first is pushed 90 units right of its neighbour.
                LinearLayout cardsLinear[] = new LinearLayout[4];
                for (int i = 0; i < 4; i++) {
                    cardsLinear[i] = (LinearLayout) view.findViewById(getResources().getIdentifier("cardsLinear"+(i+1), "id", view.getContext().getPackageName()));
                    if (i != 0) {
                        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) cardsLinear[i].getLayoutParams();
                        layout.leftMargin = scaler.scaleHeight(90);
                    }
                }

                ImageView cardsImage[] = new ImageView[13];
                // The second set uses smaller 47:60 cards with the same screen-height rule.
                // Example: screenHeight 1280 gives exactly 47 by 60.
                cardImageWidth = 47 * scaler.screenHeight / 1280;
                cardImageHeight = 60 * cardImageWidth / 47;
                for (int i = 0; i < 13; i++) {
                    cardsImage[i] = (ImageView) view.findViewById(getResources().getIdentifier("cardsImage"+(i+1), "id", view.getContext().getPackageName()));

                    LinearLayout.LayoutParams cardLinearLayout2 = new LinearLayout.LayoutParams(cardImageWidth, cardImageHeight);

                    // Here runs start at indices 0, 3, 6 and 9, giving groups of 3, 3, 3 and 4
                    // across the 13 cards.
                    if (i != 0 && i != 3 && i != 6 && i != 9) {
                        cardLinearLayout2.leftMargin = scaler.scaleHeight(-24);
                    }

                    cardsImage[i].setLayoutParams(cardLinearLayout2);
                }


                // 레이아웃 파라미터 보정(크기 및 margin)
                ViewPager.LayoutParams scrollLayout = (ViewPager.LayoutParams) scrollView.getLayoutParams();
                // The cast requires the scroll view's params to be ViewPager.LayoutParams, which
                // is what inflation produces when the root's container is a ViewPager. The visible
                // height is fixed at 560 width-scaled units.
                scrollLayout.height = scaler.scaleWidth(560);
                applyTextStyle(txtGeneralTitle, 28);
                // The title gets 6 units of padding above and below, but no horizontal padding.
                txtGeneralTitle.setPadding(0, scaler.scaleWidth(6), 0, scaler.scaleWidth(6));

                break;
            }
            // Second page: single-deck and multi-deck titles, ten bulleted notes, one example box,
            // and a run of three cards.
            case 1:
            {
                view = (ViewGroup) inflater.inflate(R.layout.game_rules_2, container, false);

                // 2번째 페이지 설정
                {
                    // The extra block keeps this page's locals separate from the other cases.
                    ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);

                    // 레이아웃 파라미터 보정(크기 및 padding)
                    ViewPager.LayoutParams scrollLayout = (ViewPager.LayoutParams) scrollView.getLayoutParams();
                    scrollLayout.height = scaler.scaleWidth(560);

                    TextView txtDeckTitle = (TextView) view.findViewById(R.id.singleDeckTitle);
                    TextView txtMultiDeckTitle = (TextView) view.findViewById(R.id.multiDeckTitle);
                    // Only the single-deck title gets margins as well as padding; the multi-deck
                    // title gets padding and style only.
                    txtDeckTitle.setPadding(0, scaler.scaleWidth(6), 0, scaler.scaleWidth(6));

                    // 레이아웃 파라미터 보정(크기 및 margin)
                    LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) txtDeckTitle.getLayoutParams();
                    applyTextStyle(txtDeckTitle, 24);
                    // The chained assignment gives the top and bottom margins the same 20-unit
                    // value.
                    layout.topMargin = layout.bottomMargin = scaler.scaleWidth(20);

                    // 레이아웃 파라미터 보정(크기 및 padding)
                    txtMultiDeckTitle.setPadding(0, scaler.scaleWidth(6), 0, scaler.scaleWidth(6));
                    applyTextStyle(txtMultiDeckTitle, 24);


                    // Same bullet and note treatment as the first page, but with ten numbered
                    // pairs.
                    TextView helpNote[] = new TextView[10];
                    ImageView help_dot[] = new ImageView[10];
                    for (int i = 0; i < 10; i++) {
                        help_dot[i] = (ImageView) view.findViewById(getResources().getIdentifier("help_dot"+(i+1), "id", view.getContext().getPackageName()));
                        LinearLayout.LayoutParams imgLayout = (LinearLayout.LayoutParams) help_dot[i].getLayoutParams();
                        imgLayout.width = imgLayout.height = scaler.scaleHeight(27);
                        imgLayout.topMargin = scaler.scaleHeight(5);

                        // 레이아웃 파라미터 보정(크기 및 margin)
                        helpNote[i] = (TextView) view.findViewById(getResources().getIdentifier("helpNote"+(i+1), "id", view.getContext().getPackageName()));
                        LinearLayout.LayoutParams helpNoteLayout = (LinearLayout.LayoutParams) helpNote[i].getLayoutParams();
                        helpNoteLayout.leftMargin = scaler.scaleHeight(10);

                        applyTextStyle(helpNote[i], 28);
                    }

                    // The lone example box uses the same margin and padding values as the first
                    // page's boxes.
                    LinearLayout exampleLinear = (LinearLayout)view.findViewById(R.id.exampleLinear);
                    LinearLayout.LayoutParams initParams = (LinearLayout.LayoutParams) exampleLinear.getLayoutParams();
                    int topPadding = (int)(scaler.scaleWidth(10));
                    initParams.topMargin = topPadding;
                    initParams.bottomMargin = topPadding;
                    int horizontal = (int)(scaler.scaleHeight(30));
                    int vertical = (int)(scaler.scaleWidth(10));
                    exampleLinear.setPadding(horizontal, vertical, horizontal, vertical);

                    TextView txtExample = (TextView)view.findViewById(R.id.txtExample);
                    applyTextStyle(txtExample, 22);

                    // initParams is reused for the example label, which gets only a top margin.
                    initParams = (LinearLayout.LayoutParams) txtExample.getLayoutParams();
                    topPadding = (int)(scaler.scaleWidth(10));
                    initParams.topMargin = topPadding;

                    ImageView cardImage[] = new ImageView[3];
                    // Same 63:80 card size as the first page.
                    int cardImageWidth = 63 * scaler.screenHeight / 1280;
                    int cardImageHeight = 80 * cardImageWidth / 63;

                    for (int i = 0; i < 3; i++) {
                        cardImage[i] = (ImageView) view.findViewById(getResources().getIdentifier("cardImage"+(i+1), "id", view.getContext().getPackageName()));
                        LinearLayout.LayoutParams cardLinearLayout2 = new LinearLayout.LayoutParams(cardImageWidth, cardImageHeight);

                        // A single run: every card after the first overlaps its predecessor.
                        if (i != 0)
                            cardLinearLayout2.leftMargin = scaler.scaleHeight(-24);

                        cardImage[i].setLayoutParams(cardLinearLayout2);
                    }
                }
                break;
            }
            // Third page: four notes, seventeen cards, two example boxes, and the valid and
            // invalid badges.
            case 2:
            {
                view = (ViewGroup) inflater.inflate(R.layout.game_rules_3 , container, false);
                ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
                ViewPager.LayoutParams scrollLayout = (ViewPager.LayoutParams) scrollView.getLayoutParams();
                scrollLayout.height = scaler.scaleWidth(560);

                TextView helpNote[] = new TextView[4];
                ImageView help_dot[] = new ImageView[4];

                for (int i = 0; i < 4; i++)
                {
                    help_dot[i] = (ImageView) view.findViewById(getResources().getIdentifier("help_dot"+(i+1), "id", view.getContext().getPackageName()));
                    LinearLayout.LayoutParams imgLayout = (LinearLayout.LayoutParams) help_dot[i].getLayoutParams();
                    imgLayout.width = imgLayout.height = scaler.scaleHeight(27);
                    imgLayout.topMargin = scaler.scaleHeight(5);

                    helpNote[i] = (TextView) view.findViewById(getResources().getIdentifier("helpNote"+(i+1), "id", view.getContext().getPackageName()));
                    LinearLayout.LayoutParams helpNoteLayout = (LinearLayout.LayoutParams) helpNote[i].getLayoutParams();
                    helpNoteLayout.leftMargin = scaler.scaleHeight(10);

                    applyTextStyle(helpNote[i], 28);
                }

                ImageView cardImage[] = new ImageView[17];
                int cardImageWidth = 63 * scaler.screenHeight / 1280;
                int cardImageHeight = 80 * cardImageWidth / 63;

                for (int i = 0; i < 17; i++) {
                    cardImage[i] = (ImageView) view.findViewById(getResources().getIdentifier("cardImage"+(i+1), "id", view.getContext().getPackageName()));
                    LinearLayout.LayoutParams cardLinearLayout2 = new LinearLayout.LayoutParams(cardImageWidth, cardImageHeight);

                    // There are no run breaks here, so all 16 cards after the first are shifted
                    // left by the same overlap.
                    if (i != 0)
                        cardLinearLayout2.leftMargin = scaler.scaleHeight(-24);

                    cardImage[i].setLayoutParams(cardLinearLayout2);
                }

                LinearLayout exampleLinear[] = new LinearLayout[2];
                for (int i = 0; i < 2; i++)
                {
                    exampleLinear[i] = (LinearLayout)view.findViewById(getResources().getIdentifier("exampleLinear"+(i+1), "id", view.getContext().getPackageName()));

                    LinearLayout.LayoutParams initParams = (LinearLayout.LayoutParams) exampleLinear[i].getLayoutParams();
                    int topPadding = (int)(scaler.scaleWidth(10));
                    initParams.topMargin = topPadding;
                    initParams.bottomMargin = topPadding;
                    int horizontal = (int)(scaler.scaleHeight(30));
                    // These boxes get asymmetric vertical padding: 24 units on top and 20 on the
                    // bottom.
                    int vertical = (int)(scaler.scaleWidth(24));
                    int bottomPadding = (int)(scaler.scaleWidth(20));
                    exampleLinear[i].setPadding(horizontal, vertical, horizontal, bottomPadding);
                }

                ImageView invalidImg = (ImageView)view.findViewById(R.id.image_invalid);
                ImageView validImg = (ImageView)view.findViewById(R.id.image_valid);
                // Both badges become 50-unit squares, pulled left and up by negative margins so
                // they overlap the neighbouring views.
                LinearLayout.LayoutParams imgLayout = (LinearLayout.LayoutParams) invalidImg.getLayoutParams();
                imgLayout.width = imgLayout.height = (int)(scaler.scaleHeight(50));
                imgLayout.leftMargin = -(int)(scaler.scaleHeight(30));
                imgLayout.topMargin = -(int)(scaler.scaleWidth(20));
                imgLayout = (LinearLayout.LayoutParams) validImg.getLayoutParams();
                imgLayout.width = imgLayout.height = (int)(scaler.scaleHeight(50));
                imgLayout.leftMargin = -(int)(scaler.scaleHeight(30));
                imgLayout.topMargin = -(int)(scaler.scaleWidth(20));
                break;
            }
        }


        // For an index outside 0 to 2, this returns the unscaled game_rules_1 view inflated at the
        // start.
        return view;
    }

    /**
     * Sets size in raw pixels, so the already scaled value is not scaled again by screen density.
     * The font follows screen height through scaleHeight, and every styled text also gets the
     * scaler's bold typeface.
     */
    private void applyTextStyle(TextView textView, int textSize)
    {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleHeight(textSize));
        textView.setTypeface(scaler.boldTypeface);

    }

    /**
     * Only forwards to the superclass; no cleanup is done here.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
