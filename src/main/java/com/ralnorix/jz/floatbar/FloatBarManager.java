/*
 * Keeps a floating button and its expandable menu strip as two overlay windows in the system
 * WindowManager, and moves, docks, opens and closes them in answer to touch events. getInstance
 * must run first: it reads the display size into static fields and creates the single instance,
 * and show() then builds both views and their LayoutParams and adds them. A touch handler is
 * expected to call onActionDown, then onActionMove, then toggleFloatContent. These calls share
 * downX/downY, hasMoved and contentAnimating to tell a drag from a tap. A drag shifts
 * floatBarParams inside the screen bounds, and a tap opens the menu toward the side with room or
 * closes it through hideFloatContent, which HideAnimationListener finishes when the animation
 * ends.
 */
package com.ralnorix.jz.floatbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnorix.jz.utils.BeeLog;
import com.ralnorix.jz.utils.BeeUtils;
import com.ralnorix.jz.utils.DisplayUtils;
import com.ralnorix.jz.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 悬浮球管理器<br>
 */
@SuppressLint("NewApi") public class FloatBarManager {
	/**
	 * Package-visible so ShowAnimationListener can log under the same tag.
	 */
	static String logTag = FloatBarManager.class.getName();
	/** 上下文对象 */
	private static Context context;
	/** 手机屏幕高度 */
	private static int screenHeight;
	/** 手机屏幕宽度 */
	private static int screenWidth;
	/**
	 * Created once in getInstance and never cleared here, so the Context and screen size captured
	 * on the first call are kept for the process.
	 */
	private static FloatBarManager instance = null;
	private static WindowManager windowManager = null;
	private static Timer timer;
	/** 悬浮球 */
	BeeFloatBar floatBar;
	/** 悬浮球展开菜单 */
	BeeFloatBarContentLayout floatContentLayout;
	/** floatBar是否已经添加到windowManager上 */
	private boolean floatBarAdded = false;
	/** 悬浮球的LayoutParams */
	private WindowManager.LayoutParams floatBarParams;
	/** 悬浮球展开菜单的LayoutParams */
	private WindowManager.LayoutParams contentParams;
	/** 手指按下屏幕时的横坐标 */
	private int downX;
	/** 手指按下屏幕时的纵坐标 */
	private int downY;
	/** 手指移动到屏幕时的横坐标 */
	private int moveX;
	/** 手指移动到屏幕时的纵坐标 */
	private int moveY;
	/** 标记是否旋转了icon */
	private boolean iconRotated = false;
	/** 标记展开菜单是否正在变化中 */
	boolean contentAnimating;
	/**
	 * Created in show(); snapToSide, toggleFloatContent, onActionMove and hide all dereference it,
	 * so they need show() to have run first.
	 */
	private FloatBarEdgeHelper edgeHelper;
	/** 标记floatbar是否是一次移动动作 */
	private boolean hasMoved;
	/** 悬浮球的高度比率，设置为0-1 */
	private double heightRate = 0.6;
	/** 悬浮球icon的宽度 */
	private int iconWidth;
	/**
	 * 功能按钮的可见列表<br>
	 */
	private List<Integer> visibilityList = new ArrayList<Integer>() {
		{
			// Default menu buttons. The list is handed to the content layout only when show()
			// first builds it.
			add(BeeMenuInterface.MENU_USER_CENTER);
			add(BeeMenuInterface.MENU_GET_BAG);
			add(BeeMenuInterface.MENU_CUSTOM_SERVICE);
			add(BeeMenuInterface.MENU_SWITCH_ACCOUNT);
		}
	};

	/**
	 * Private so that getInstance is the only way to obtain the manager.
	 */
	private FloatBarManager() {
	}

	/**
	 * 获取悬浮球管理器<br>
	 */
	@SuppressLint("NewApi") public synchronized static FloatBarManager getInstance(Context context) {
		// Only the first call does any work; later calls ignore their context argument and return
		// the existing instance.
		if (null == instance) {
			FloatBarManager.context = context;
			// The window manager comes from BeeUtils' appContext, not from the argument, so
			// appContext must be set before the first call or the getDefaultDisplay call below has
			// nothing to work on.
			if (null != BeeUtils.getInstance().appContext) {
				windowManager = (WindowManager) BeeUtils.getInstance().appContext.getSystemService(Context.WINDOW_SERVICE);
			}
			// The size is read only once; after that, updateScreenSize swaps the two values
			// instead of re-reading the display.
			Display display = windowManager.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			BeeLog.debug(logTag, "displayWidth = " + screenWidth);
			screenHeight = size.y;
			BeeLog.debug(logTag, "displayHeight = " + screenHeight);
			instance = new FloatBarManager();
			timer = new Timer();
		}
		return instance;
	}

	/**
	 * 获取屏幕宽度<br>
	 */
	public static int getScreenWidth() {
		// Returns the cached width, which follows orientation only through updateScreenSize.
		return screenWidth;
	}

	/**
	 * 更新屏幕宽度和高度<br>
	 */
	public static void updateScreenSize() {
		// Swaps the cached values, e.g. 1080x1920 becomes 1920x1080; a second call restores the
		// first pair, so it must run once per orientation change.
		int width = screenWidth;
		screenWidth = screenHeight;
		screenHeight = width;
		BeeLog.info(logTag, "updateScreenSize width :" + screenWidth + "  height : " + screenHeight);
	}

	/**
	 * 靠边逻辑<br>
	 */
	private void snapToSide() {
		/** 展开菜单关闭时才靠边 */
		int x = floatBarParams.x + floatBarParams.width / 2;
		if (!contentAnimating) {
			// x is the button's horizontal centre: with width 150 at x = 400 it is 475, and on a
			// 1080-wide screen 475 <= 540 docks left.
			if (x <= (screenWidth / 2)) {
				edgeHelper.dockLeft();
			} else {
				edgeHelper.dockRight();
			}
		}
	}

	/**
	 * 隐藏展开菜单<br>
	 */
	public final void hideFloatContent() {
		// The animation pivot is the button's centre inside the menu window: half the button width
		// when the menu opened to the right, and menu width minus half the button width when it
		// opened to the left.
		BeeLog.debug(logTag, "hideFloatContent");
		Animation animation;
		if (floatBarParams.x < (screenWidth / 2)) {
			animation = FloatAnimationFactory.getInstance().hideToLeft((floatBarParams.width / 2), hideListener);
		} else {
			animation = FloatAnimationFactory.getInstance().hideToRight(contentParams.width - (floatBarParams.width / 2), hideListener);
		}
		// The menu window is moved onto the button before updating it. The update runs only when
		// the menu is attached, because WindowManager rejects layout updates for views it does not
		// hold.
		contentParams.x = floatBarParams.x;
		contentParams.y = floatBarParams.y;
		if (floatContentLayout.isAttachedToWindow()) {
			windowManager.updateViewLayout(floatContentLayout, contentParams);
		}
		floatContentLayout.startAnimation(animation);
		// The flag is cleared at once so snapToSide docks now rather than waiting;
		// HideAnimationListener clears it again and hides the layout when the animation ends.
		contentAnimating = false;
		snapToSide();
	}

	/**
	 * 设置悬浮球高度 0-1<br>
	 */
	public final void setHeightRate(double heightRate) {
		// Values outside 0..1 are ignored. The rate only sets the starting y when show() first
		// creates floatBarParams; for example, 0.6 on a 1920-high screen gives y = 1152.
		if (heightRate <= 1.0 && heightRate >= 0) {
			BeeLog.info(logTag, "setHeightRate");
			this.heightRate = heightRate;
		}
	}

	/**
	 * 旋转icon 角度
	 */
	public final void setIconRotation(float rotate) {
		// Closes the menu first. The bitmap is decoded fresh from the resource on each call, so
		// the rotation is absolute: two calls with 90 still give 90, not 180.
		if (floatContentLayout.isShown()) {
			hideFloatContent();
		}
		ImageView imageView = floatBar.getIconView();
		Bitmap oldBmp = BitmapFactory.decodeResource(context.getResources(), ResourceHelper.getDrawableId(context, "floatbar_icon"));
		int w = oldBmp.getWidth();
		int h = oldBmp.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		Bitmap newBmp = Bitmap.createBitmap(oldBmp, 0, 0, w, h, matrix, true);
		Drawable drawable = new BitmapDrawable(newBmp);
		imageView.setBackgroundDrawable(drawable);
		// Tells the next onActionDown to restore the unrotated icon and clear its margins.
		iconRotated = true;
	}

	/**
	 * 设置悬浮球左边距 单位px<br>
	 * 通过改变Margin达到移动icon的目的
	 */
	public final void setIconLeftMargin(int leftMargin) {
		ImageView imageView = floatBar.getIconView();
		// The cast requires the icon's parent to be a LinearLayout; any other parent type makes it
		// throw ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		lp.leftMargin = leftMargin;
		imageView.setLayoutParams(lp);
	}

	/**
	 * 手指按屏事件交给FloatBarManager处理<br>
	 * 主要是一些状态变量的变更和恢复<br>
	 * 手指按屏前调用此函数<br>
	 */
	public final void onActionDown(MotionEvent event) {
		// Raw screen coordinates are used because the button's own window moves during a drag,
		// which would shift view-relative coordinates under the finger.
		downX = (int) event.getRawX();
		downY = (int) event.getRawY();
		hasMoved = false;
		floatBar.setAlpha(1.0f);
		// Undoes setIconRotation and setIconLeftMargin. setIconRotation(0) also closes the menu if
		// it is showing.
		if (iconRotated) {
			setIconRotation(0.0f);
			iconRotated = false;
			ImageView imageView = floatBar.getIconView();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			lp.leftMargin = 0;
			lp.rightMargin = 0;
			imageView.setLayoutParams(lp);
		}
	}

	/**
	 * 设置悬浮球展开菜单上功能按钮的可见列表<br>
	 */
	public final void setVisibilityList(List<Integer> list) {
		// Stores the list itself; show() reads it only when the menu layout is first created.
		visibilityList = list;
	}

	/**
	 * 隐藏和显示展开菜单<br>
	 * 手抬起时，如果是移动事件不隐藏，如果为点击事件隐藏显示<br>
	 * 手指抬起屏幕前调用<br>
	 */
	public final void toggleFloatContent() {
		// hasMoved comes from onActionDown and onActionMove, so this must follow them for the same
		// gesture.
		if (hasMoved) {
			/** 松开后若不在屏幕边缘，则重新靠边 */
			if (floatBarParams.x != 0 && floatBarParams.x < screenWidth - floatBarParams.width) {
				// When the button is not flush with either edge, it rebounds toward the nearer
				// side by its centre: x = 300 and width 150 give 375 <= 540 on a 1080 screen, so
				// it goes left.
				if (floatBarParams.x + (floatBarParams.width / 2) <= screenWidth / 2) {
					edgeHelper.reboundLeft();
				} else {
					edgeHelper.reboundRight();
				}
			} else {
				snapToSide();
			}
		} else {
			if (floatContentLayout.isShown()) {
				hideFloatContent();
			} else {
				BeeLog.debug(logTag, "showFloatContent");
				// Stops any docking motion so the button stays put while the menu opens beside it.
				edgeHelper.cancel();
				floatBar.getIconView().setAlpha(1.0f);
				if (floatBarParams.x < screenWidth / 2) {
					/** 展开菜单朝右 */
					Animation animation = FloatAnimationFactory.getInstance().showFromLeft(floatBarParams.width / 2);
					// A right-opening menu starts at the button's left edge and grows rightward
					// from under it.
					contentParams.x = floatBarParams.x;
					contentParams.y = floatBarParams.y;
					windowManager.updateViewLayout(floatContentLayout, contentParams);
					floatContentLayout.setScaleX(1.0f);
					floatContentLayout.setVisibility(View.VISIBLE);
					floatContentLayout.alignForRightExpand();
					floatContentLayout.startAnimation(animation);
					contentAnimating = true;
				} else {
					/** 展开菜单朝左 */
					floatContentLayout.measureContentWidth();
					// The width is re-measured so the left placement below uses the current
					// content width.
					contentParams.width = floatContentLayout.contentWidth;
					FloatAnimationFactory animationFactory = FloatAnimationFactory.getInstance();
					Animation animation = animationFactory.showFromRight(contentParams.width - (floatBarParams.width / 2));
					// Aligns the menu's right edge with the button's right edge: button x = 930,
					// width 150, menu 630 gives x = 450, spanning 450..1080.
					contentParams.x = floatBarParams.x - contentParams.width + floatBarParams.width;
					contentParams.y = floatBarParams.y;
					windowManager.updateViewLayout(floatContentLayout, contentParams);
					floatContentLayout.setVisibility(View.VISIBLE);
					floatContentLayout.alignForLeftExpand();
					floatContentLayout.startAnimation(animation);
					contentAnimating = true;
				}

			}
		}
	}

	/**
	 * 隐藏展开菜单的动画监听<br>
	 * 主要用来在隐藏动画结束后，更新悬浮球icon透明度等<br>
	 */
	private Animation.AnimationListener hideListener = new HideAnimationListener(this);

	/**
	 * Moves are ignored while the finger is right of the button, while the menu is showing, or
	 * while it is animating.
	 */
	public final void onActionMove(MotionEvent event) {
		moveX = (int) event.getRawX();
		moveY = (int) event.getRawY();
		if (!(moveX > floatBarParams.x + floatBarParams.width) && !floatContentLayout.isShown() && !contentAnimating) {
			/** 当手指移动小于5像素时，不移动 */
			if ((Math.abs(moveX - downX) > 5) || (Math.abs(moveY - downY) > 5)) {
				boolean moved = false;
				BeeFloatBar floatBar = this.floatBar;
				// Deltas are incremental, because downX/downY are reset to the last applied point
				// after each move.
				int xMove = moveX - downX;
				int yMove = moveY - downY;
				// Stops any docking animation so it does not fight the drag.
				edgeHelper.cancel();
				if (floatBar == this.floatBar) {
					// Clamps to the screen, e.g. on a 1080 screen with width 150, x = 900 and
					// xMove = 60 gives 1110 >= 1080, so x becomes 930.
					if ((floatBarParams.x + xMove + floatBarParams.width) >= screenWidth) {
						floatBarParams.x = screenWidth - floatBarParams.width;
					} else if ((floatBarParams.x + xMove) < 0) {
						floatBarParams.x = 0;
					} else {
						floatBarParams.x = floatBarParams.x + xMove;
					}

					if ((floatBarParams.y + yMove + floatBarParams.height) >= screenHeight) {
						floatBarParams.y = screenHeight - floatBarParams.height;
					} else if ((floatBarParams.y + yMove) < 0) {
						floatBarParams.y = 0;
					} else {
						floatBarParams.y = floatBarParams.y + yMove;
					}
					// Only the button window is moved; the menu is hidden whenever a drag is
					// accepted.
					windowManager.updateViewLayout(floatBar, floatBarParams);
					moved = true;
				}
				if (moved) {
					downX = moveX;
					downY = moveY;
				}
				// Marks the gesture as a drag so toggleFloatContent docks instead of toggling the
				// menu.
				hasMoved = true;
			}
		}
	}

	/**
	 * 记录动画开始和结束的监听<br>
	 */
	private Animation.AnimationListener logListener = new ShowAnimationListener(this);

	/**
	 * 将悬浮球添加到WindowManager对象<br>
	 */
	public final void show() {
		// Any exception is printed and swallowed. floatBarAdded is set only after every step
		// succeeds, so a later call retries.
		try {
			if (!floatBarAdded) {
				BeeLog.debug(logTag, "BeeFloatBarWindowManger show");
				/** 加载icon */
				if (null == floatBar) {
					floatBar = new BeeFloatBar(context);
					/** windowmanager 参数 */
					if (null == floatBarParams) {
						floatBarParams = new WindowManager.LayoutParams();
						// Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlay
						// windows; older versions get TYPE_APPLICATION.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							floatBarParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
						} else {
							floatBarParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
						}
						floatBarParams.format = PixelFormat.RGBA_8888;
						// NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input and touches outside the
						// small window reach the app beneath.
						floatBarParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
								| WindowManager.LayoutParams.FLAG_FULLSCREEN;
						// Top-left gravity makes x and y plain offsets from the screen's top-left
						// corner, which the clamping in onActionMove assumes.
						floatBarParams.gravity = Gravity.LEFT | Gravity.TOP;
						/** 测量icon宽度 */
						ImageView imageView = (ImageView) floatBar.findViewById(ResourceHelper.getViewId(context, "float_icon"));
						// UNSPECIFIED specs measure the icon at its natural size.
						imageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						iconWidth = imageView.getMeasuredWidth();
						/** 设置悬浮球宽度和高度为dp:50 * 50 */
						floatBarParams.width = DisplayUtils.dpToPx(context, 50f);
						floatBarParams.height = DisplayUtils.dpToPx(context, 50f);
						// The button starts at the left edge, heightRate of the way down the
						// screen.
						floatBarParams.x = 0;
						floatBarParams.y = (int) (screenHeight * heightRate);
					}
				}
				/** 加载展开菜单 */
				if (null == floatContentLayout) {
					// The menu width is four button widths plus 30 px (a 150 px button gives 630),
					// and its height is 50dp.
					floatContentLayout = new BeeFloatBarContentLayout(context, floatBarParams.width * 4 + 30, DisplayUtils.dpToPx(context, 50f));
					floatContentLayout.setMeanVisibility(visibilityList);
					/** windowmanager 参数 */
					if (null == contentParams) {
						contentParams = new WindowManager.LayoutParams();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							contentParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
						} else {
							contentParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
						}
						contentParams.format = PixelFormat.RGBA_8888;
						contentParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
								| WindowManager.LayoutParams.FLAG_FULLSCREEN;
						contentParams.gravity = Gravity.LEFT | Gravity.TOP;
						/** 设置悬浮球展开菜单宽度，高度为dp:50 */
						contentParams.width = floatContentLayout.contentWidth;
						contentParams.height = DisplayUtils.dpToPx(context, 50f);
						contentParams.x = floatBarParams.x;
						contentParams.y = floatBarParams.y;
					}
				}
				// A null parent means the view is not attached; after hide() removes it, the
				// parent is null again, so show() can re-add it. The menu is added as GONE unless
				// an animation is in progress.
				if (floatContentLayout.getParent() == null) {
					windowManager.addView(floatContentLayout, contentParams);
					if (!contentAnimating) {
						floatContentLayout.setVisibility(View.GONE);
					}
					windowManager.updateViewLayout(floatContentLayout, contentParams);
				}
				if (floatBar.getParent() == null) {
					windowManager.addView(floatBar, floatBarParams);
					windowManager.updateViewLayout(floatBar, floatBarParams);
				}
				// A new helper is bound to the current button on each show, then the button is
				// docked.
				edgeHelper = new FloatBarEdgeHelper(context, floatBar);
				snapToSide();
				floatBarAdded = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将悬浮球从WindowManager对象上移除<br>
	 */
	public final void hide() {
		try {
			BeeLog.debug(logTag, "BeeFloatBarWindowManger hide");
			// Does nothing unless show() succeeded, which guarantees that edgeHelper exists.
			if (floatBarAdded && floatBar != null && null != floatContentLayout) {
				/** 确保在隐藏之前，edgeHelper已经停止对悬浮球的操作*/
				edgeHelper.cancel();
				// removeViewImmediate detaches synchronously, so getParent is null right away,
				// which the logs below show and show() relies on.
				windowManager.removeViewImmediate(floatBar);
				windowManager.removeViewImmediate(floatContentLayout);
				BeeLog.info(logTag, "floatBar parent is " + floatBar.getParent());
				BeeLog.info(logTag, "floatLayout parent is " + floatContentLayout.getParent());
				floatBarAdded = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies changes made through getFloatBarParams; the button must be attached.
	 */
	public final void updateFloatBarLayout() {
		windowManager.updateViewLayout(floatBar, floatBarParams);
	}

	/**
	 * Returns the manager's own params object, so edits through it take effect after
	 * updateFloatBarLayout.
	 */
	public final WindowManager.LayoutParams getFloatBarParams() {
		return floatBarParams;
	}
}
