/*
 * Builds the game's main menu as a FrameLayout placed on the activity's main frame, holding a
 * start button, a settings button, a sliding ratings panel with a player-name field, and a sliding
 * horizontal level picker. The constructor reads the current level and calls createMenu, which
 * calls clearActiveStack, pushes this menu onto the active-view stack, builds the children, asks
 * the net services to fill the ratings scroll view, and shows a loading overlay while models are
 * still loading. Both panels are Movable objects kept in the shared movable list. Their buttons
 * toggle a target position index that is saved in Storage, so a panel reopens in the same state.
 * The name field's watcher filters what is typed and saves the login once it is longer than 2
 * characters. remove() undoes the registration and clears ActivityAbstract.menuAbstract.
 */
package asd.kids_games.abstract_game.menu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.ExitAPP;
import asd.kids_games.abstract_game.R;
import asd.kids_games.abstract_game.util.Storage;
import asd.kids_games.abstract_game.util.UtilMetods;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MenuAbstract implements ActivityAbstract.ActiveView{
	public FrameLayout menuFrame;
	public RatesFrame ratesFrame;
	public SettingsButton settingsButton;
	/**
	 * максимальный уровень
	 */
	public int maximumLelel=1000000;
	/**
	 * id текущего уровня
	 */
	public int currentLevel;
	/**
	 * Created by NameEntryFrame and so stays null if building the ratings panel fails; the
	 * watcher's UI callbacks and hideKeyboard check for null before using it.
	 */
	public EditText nameEditText;
	/**
	 * Holds the one pending delayed "too short" warning thread; each text change interrupts it and
	 * may replace it.
	 */
	public Thread nameChecker;
	/**
	 * ARGB colours with partial alpha, passed to every MyButton built here as its normal and
	 * pressed tint.
	 */
	public static int buttonsColor = Color.parseColor("#99ff00ba");
	public static int buttonPressedColor = Color.parseColor("#99e4ff00");
	
	public MenuAbstract(){
		// Must be read before createMenu, because LevelSelect uses currentLevel to build its level
		// cells and to choose where it first scrolls.
		currentLevel=ActivityAbstract.getCurrentLevel();
		createMenu();
	}
	/**
	 * Runs on every edit of nameEditText; sanitize detaches and reattaches this same watcher when
	 * it rewrites the text.
	 */
	TextWatcher nameWatcher=new TextWatcher(){
		// Each typed character is matched as a one-character substring against this list, so
		// anything not listed here, space aside, is removed.
		String allowedChars="abcdefghijklmnopqrstuvwxyz ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		public void onTextChanged(CharSequence s, int start, int before, int count){
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after){
		}
		
		public void afterTextChanged(Editable s){
			// The length check uses the filtered string at once, while the rewrite of the field
			// itself is posted to the UI thread and happens later.
			checkNameLength(sanitize(s.toString()));
		}
		
		/**
		 * удаление из исходной строки запрещенных симглоов
		 * @param str - исходная строка
		 * @return - очищенная строка
		 */
		private String sanitize(String str){
			// Tracks whether the text was changed, which decides whether the field must be
			// rewritten.
			boolean sanitized=false;
			for(int i=0; i < str.length(); i++){
				String c=str.substring(i, i + 1);
				if(!allowedChars.contains(c)){
					str=str.substring(0, i) + str.substring(i + 1);
					// Steps back after a removal so the character that moved into index i is
					// checked too; for "a!b", '!' is removed at i=1, leaving "ab", and the next
					// pass checks 'b' at i=1.
					i--;
					sanitized=true;
				}
			}
			// Filtering runs first and the cut second, so 25 allowed characters are trimmed to the
			// first 20.
			if(str.length() > 20){
				str=str.substring(0, 20);
				sanitized=true;
			}
			if(sanitized){
				final String text=str;
				ActivityAbstract.getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run(){
						if(nameEditText != null){
							// Detaching the watcher keeps setText from firing afterTextChanged
							// again; after reattaching, the cursor moves to the end of the new
							// text.
							nameEditText.removeTextChangedListener(nameWatcher);
							nameEditText.setText(text);
							nameEditText.addTextChangedListener(nameWatcher);
							nameEditText.setSelection(text.length());
						}
					}
				});
			}
			return str;
		}
		
		/**
		 * проверка длина введенного логина
		 * @param name - введенный логин
		 */
		private void checkNameLength(String name){
			if(nameChecker != null){
				// Interrupting wakes the sleeping thread with InterruptedException, so no warning
				// is shown for text that has since changed.
				nameChecker.interrupt();
				nameChecker=null;
			}
			// Names of 3 or more characters are saved under "login" at once. Shorter ones are not
			// saved and get an error after 1 second: "ab" starts the timer, and typing "c" within
			// that second interrupts it and saves "abc".
			if(name.length() > 2){
				Storage.setString("login", ActivityAbstract.getActivity(), name);
			}else{
				nameChecker=new Thread(new Runnable(){
					@Override
					public void run(){
						try{
							// The sleep runs off the UI thread, and the error is then posted back
							// to the UI thread, where views may be changed.
							TimeUnit.SECONDS.sleep(1);
							ActivityAbstract.getActivity().runOnUiThread(
									new Runnable(){
										
										@Override
										public void run(){
											
											if(nameEditText != null){
												nameEditText.setError(ActivityAbstract
														.getActivity().getString(
																R.string.loginTooShort));
											}
										}
									});
						}catch(InterruptedException e){
							// This branch is the normal path when the user keeps typing before the
							// second is up.
							e.printStackTrace();
						}
					}
				});
				nameChecker.start();
			}
		}
	};
	/**
	 * создание меню
	 */
	public void createMenu(){
		android.util.Log.d("TMP", "menu");
		// This menu becomes the active view that receives back presses through backPressed.
		ActivityAbstract.clearActiveStack();
		ActivityAbstract.getActiveViewStack().add(this);
		menuFrame=new FrameLayout(ActivityAbstract.getActivity());
		addStartButton();
		// If the ratings panel hits OutOfMemoryError, ratesFrame stays null and the ratings block
		// below is skipped.
		try{
			addSettingsButton();
			addRatesFrame();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		ActivityAbstract.getActivity().updateScoreAllLevels();
		ActivityAbstract.getMyAnalitics().sendScreen("menu");
		// Each time a child is added to the ratings scroll view, the saved panel state is restored
		// over the constructor's fully hidden position 2, and the keyboard is hidden.
		if(ratesFrame != null){
			ratesFrame.scrollView
					.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){
						
						@Override
						public void onChildViewRemoved(View parent,
								View child){
						
						}
						
						@Override
						public void onChildViewAdded(View parent, View child){
							ratesFrame.targetPositionId=Storage.getInt(
									"ratesTarget", ActivityAbstract.getActivity());
							hideKeyboard();
						}
					});
			// загрузка рейтингов
			ActivityAbstract.getNetServices().getGameRates(ratesFrame.scrollView);
		}
		// The overlay is only added while meshLoader still reports models as not loaded.
		if(!ActivityAbstract.getGameViewASD().gameRendererASD.meshLoader
				.isAllModelsLoaded()){
			addWait();
		}
		// Level selection is added after menuFrame is attached, so its frame is the last child and
		// is drawn above the other menu views.
		ActivityAbstract.getMainFrame().addView(menuFrame);
		addLevelSelect();
	}
	LevelSelect levelSelect;
	/**
	 * выбор уровней
	 */
	public void addLevelSelect(){
		levelSelect=new LevelSelect();
		if(!ActivityAbstract.VR_MODE){
			menuFrame.addView(levelSelect.levelSelectFrame);
		}
	}
	
	/**
	 * A full-screen translucent layer that hides the menu and blocks input while loading.
	 */
	class LoadingOverlay{
		RelativeLayout overlayLayout;
		
		public LoadingOverlay(){
			// The guard reads the outer field, which addWait only assigns after this constructor
			// has returned.
			if(loadingOverlay != null){
				android.util.Log.d("Loading", "skip");
				return;
			}else{
				android.util.Log.d("Loading", "add");
				menuFrame.setVisibility(View.INVISIBLE);
				overlayLayout=new RelativeLayout(ActivityAbstract.getActivity());
				overlayLayout.setBackgroundColor(Color.parseColor("#99000000"));
				// Returning true consumes every touch, so nothing beneath the overlay can be
				// pressed.
				overlayLayout.setOnTouchListener(new View.OnTouchListener(){
					
					@Override
					public boolean onTouch(View v, MotionEvent event){
						return true;
					}
				});
				// -1 for width and height means MATCH_PARENT, so the overlay covers the whole main
				// frame.
				ActivityAbstract.getMainFrame().addView(overlayLayout, -1, -1);
				LinearLayout centralLayout=new LinearLayout(ActivityAbstract
						.getActivity());
				centralLayout.setGravity(Gravity.CENTER);
				centralLayout.setOrientation(LinearLayout.VERTICAL);
				RelativeLayout.LayoutParams params;
				params=new RelativeLayout.LayoutParams(-1, -1);
				// -1 is RelativeLayout.TRUE, which switches the centring rule on.
				params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				overlayLayout.addView(centralLayout, params);
				ReliefTextView waitText=new ReliefTextView(ActivityAbstract
						.getActivity());
				waitText.setText(ActivityAbstract.getActivity().getString(
						R.string.loadingText));
				waitText.setTextColor(Color.WHITE);
				waitText.setGravity(Gravity.CENTER);
				// The text row is screen width by one tenth of screen height, and the spinner
				// below is a square of that same tenth.
				centralLayout.addView(waitText, ActivityAbstract.getScreenW(),
						ActivityAbstract.getScreenH() / 10);
				ProgressBar progressBar=new ProgressBar(ActivityAbstract
						.getActivity());
				centralLayout.addView(progressBar,
						ActivityAbstract.getScreenH() / 10,
						ActivityAbstract.getScreenH() / 10);
			}
		}
		
		/**
		 * Posts the removal to the UI thread, clears loadingOverlay so addWait can build a new
		 * one, and shows the menu again.
		 */
		void hide(){
			ActivityAbstract.getActivity().runOnUiThread(new Runnable(){
				
				@Override
				public void run(){
					android.util.Log.d("Loading", "remove");
					ActivityAbstract.getMainFrame().removeView(overlayLayout);
					loadingOverlay=null;
					menuFrame.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	LoadingOverlay loadingOverlay;
	/**
	 * ожидание
	 */
	public void addWait(){
		if(loadingOverlay == null){
			ActivityAbstract.getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run(){
					synchronized(MenuAbstract.this){
						if(loadingOverlay == null){
							loadingOverlay=new LoadingOverlay();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Uses the same monitor as addWait; loadingOverlay stays set until the runnable posted by hide
	 * has run.
	 */
	public void removeWait(){
		synchronized(this){
			if(loadingOverlay != null){
				loadingOverlay.hide();
			}
		}
	}
	
	/**
	 * подключение статистики игроков
	 */
	public void addRatesFrame(){
		// Adds the panel's controlled view with its own params, which the panel's Position set in
		// the Movable constructor path.
		ratesFrame=new RatesFrame();
		menuFrame.addView(ratesFrame.controlledView, ratesFrame.viewParams);
		
	}
	
	/**
	 * окошко статистики
	 */
	public class RatesFrame extends Movable{
		FrameLayout contentFrame;
		RatesButton ratesButton;
		NameEntryFrame nameFrame;
		public ScrollView scrollView;
		@SuppressLint("RtlHardcoded") 
		public RatesFrame(){
			super(new FrameLayout(ActivityAbstract.getActivity()));
			contentFrame=controlledView;
			positions=new Position[3];
			// развернутый фрейм
			positions[1]=new Position(
					(int)(Math.min(ActivityAbstract.getScreenW(),
							ActivityAbstract.getScreenH()) * 0.9f),
					(int)(ActivityAbstract.getScreenH() * 0.5f),
					(int)(ActivityAbstract.getScreenH() * 0.5),
					ActivityAbstract.getScreenW()
							/ 2
							- (int)(Math.min(ActivityAbstract.getScreenW(),
									ActivityAbstract.getScreenH()) * 0.9f) / 2);
			positions[0]=new Position(
					(int)(Math.min(ActivityAbstract.getScreenW(),
							ActivityAbstract.getScreenH()) * 0.9f),
					(int)(ActivityAbstract.getScreenH() * 0.5f),
					(int)(ActivityAbstract.getScreenH() * 0.94),
					ActivityAbstract.getScreenW()
							/ 2
							- (int)(Math.min(ActivityAbstract.getScreenW(),
									ActivityAbstract.getScreenH()) * 0.9f) / 2);
			positions[2]=new Position(
					(int)(Math.min(ActivityAbstract.getScreenW(),
							ActivityAbstract.getScreenH()) * 0.9f),
					(int)(ActivityAbstract.getScreenH() * 0.5f),
					ActivityAbstract.getScreenH(),
					ActivityAbstract.getScreenW()
							/ 2
							- (int)(Math.min(ActivityAbstract.getScreenW(),
									ActivityAbstract.getScreenH()) * 0.9f) / 2);
			// Starts fully hidden; RatesButton toggles with (t+1)%2, so the first click moves it
			// from 2 to 1, and after that it only alternates between 1 and 0.
			targetPositionId=2;
			setPosition(positions[targetPositionId]);
			//иллюстрация для фрейма
			ImageView ratesIcon=new ImageView(ActivityAbstract.getActivity());
			// Decoded bitmaps are capped at 512 px per side, and FIT_XY stretches them to the
			// panel.
			ratesIcon.setImageBitmap(UtilMetods.getBitmap(ActivityAbstract
					.getActivity(), R.drawable.rates_fon,
					Math.min(512, positions[0].w), Math.min(512,
							positions[0].h), 0));
			ratesIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			contentFrame.addView(ratesIcon);

			ratesButton=new RatesButton();
			contentFrame.addView(ratesButton.controlledView,
					ratesButton.viewParams);

			// Set to one thirtieth of the panel height, 18 px for a 540 px panel.
			stepLenght=positions[0].h / 30;

			FrameLayout.LayoutParams scrollViewParams;
			// рамочка для контона фрейма
			scrollViewParams=new FrameLayout.LayoutParams(
					(int)(positions[0].w * 0.96f),
					(int)(positions[0].h * 0.7f));
			scrollViewParams.topMargin=(int)(positions[0].h * 0.28f);
			scrollViewParams.leftMargin=(int)(positions[0].w * 0.02f);
			scrollViewParams.gravity=Gravity.LEFT | Gravity.TOP;
			ImageView frameImage=new ImageView(ActivityAbstract.getActivity());
			frameImage.setImageBitmap(UtilMetods.getBitmap(ActivityAbstract
					.getActivity(), R.drawable.frame1,
					Math.min(512, positions[0].w), Math.min(512,
							positions[0].h), 0));
			frameImage.setScaleType(ImageView.ScaleType.FIT_XY);
			contentFrame.addView(frameImage, scrollViewParams);
			// содержимое фрейма
			scrollViewParams=new FrameLayout.LayoutParams(
					(int)(positions[0].w * 0.92f),
					(int)(positions[0].h * 0.64f));
			scrollViewParams.topMargin=(int)(positions[0].h * 0.32f);
			scrollViewParams.leftMargin=(int)(positions[0].w * 0.04f);
			scrollViewParams.gravity=Gravity.LEFT | Gravity.TOP;
			scrollView=new ScrollView(ActivityAbstract.getActivity());
			contentFrame.addView(scrollView, scrollViewParams);
			// remove() takes this panel back out of the shared movable list.
			ActivityAbstract.getAllMovable().add(this);
			// Built last; this assigns the outer nameEditText and attaches the watcher.
			nameFrame=new NameEntryFrame();
		}
		
		/**
		 * Lays out one row at 17% of the panel height, 10% tall, inside a strip 80% wide that
		 * starts at 10%: the label takes the left half and the input field the right half.
		 */
		class NameEntryFrame{
			ReliefAndShadowTextView titleText;
			@SuppressLint("RtlHardcoded") 
			public NameEntryFrame(){
				FrameLayout.LayoutParams params;
				int shiftH=(int)(positions[0].h * 0.17f);
				int editH=(int)(positions[0].h * 0.1f);
				int frameW=(int)(positions[0].w * 0.8f);
				int shiftW=(int)(positions[0].w * 0.1f);
				titleText=new ReliefAndShadowTextView(ActivityAbstract
						.getActivity());
				String title=ActivityAbstract.getActivity().getString(
						R.string.enterName)
						+ ":";
				titleText.setText(title);
				titleText.setGravity(Gravity.CENTER);
				titleText.setTextColor(Color.YELLOW);
				params=new FrameLayout.LayoutParams(frameW / 2, editH);
				params.gravity=Gravity.LEFT | Gravity.TOP;
				params.topMargin=shiftH;
				params.leftMargin=shiftW;
				contentFrame.addView(titleText, params);
				nameEditText=new EditText(ActivityAbstract.getActivity());
				// A transparent background lets the frame image, added with the same params just
				// before the field, show behind the text.
				nameEditText.setBackgroundColor(0);
				nameEditText.setGravity(Gravity.CENTER);
				nameEditText.setTextColor(Color.BLACK);
				nameEditText
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, positions[0].h * 0.07f);
				params=new FrameLayout.LayoutParams(frameW / 2, editH);
				params.topMargin=shiftH;
				params.leftMargin=shiftW + frameW / 2;
				params.gravity=Gravity.LEFT | Gravity.TOP;
				ImageView frameImage=new ImageView(ActivityAbstract.getActivity());
				frameImage.setImageBitmap(UtilMetods.getBitmap(ActivityAbstract
						.getActivity(), R.drawable.frame1, frameW / 2, editH, 0));
				contentFrame.addView(frameImage, params);
				contentFrame.addView(nameEditText, params);
				nameEditText.setHint(R.string.enterName);
				nameEditText.setHintTextColor(Color.GRAY);
				nameEditText.setSingleLine();
				nameEditText.setTextColor(Color.WHITE);
				nameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
				nameEditText.setPadding(0, 0, 0, 0);
				String login=ActivityAbstract.getLogin();
				// Restores the saved login only with the same length rule the watcher uses, and
				// does so before the watcher is attached, so restoring it does not save it again.
				if(login != null && login.length() > 2){
					nameEditText.setText(login);
				}
				nameEditText.addTextChangedListener(nameWatcher);
				// Enter reloads the ratings list; returning false lets the key go on to the
				// field's default handling.
				nameEditText.setOnKeyListener(new View.OnKeyListener(){
					
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event){
						switch(keyCode){
							case KeyEvent.KEYCODE_ENTER:
								ActivityAbstract.getNetServices().getGameRates(
										MenuAbstract.this.ratesFrame.scrollView);
								break;
						}
						return false;
					}
				});
			}
			
		}
		// развернуть рейтинг
		class RatesButton extends MyButton{
			public RatesButton(){
				super(new Position(
						(int)(Math.min(ActivityAbstract.getScreenW(),
								ActivityAbstract.getScreenH()) * 0.9f) / 2,
						(int)(ActivityAbstract.getScreenH() * 0.48f) / 8,
						(int)(ActivityAbstract.getScreenH() * 0.48f) / 8 / 8,
						((int)(Math.min(ActivityAbstract.getScreenW(),
								ActivityAbstract.getScreenH()) * 0.9f)
								- (int)(Math.min(ActivityAbstract
										.getScreenW(), ActivityAbstract
										.getScreenH()) * 0.9f) / 2) / 2), R.drawable.button_1_fon, R.drawable.button_1_decor, ActivityAbstract
						.getActivity().getString(R.string.gameRates), null, -1, ActivityAbstract
						.getActivity(), buttonsColor, buttonPressedColor);
			}
			
			@Override
			public void click(){
				// Toggles between open (1) and collapsed (0), then saves the value so the
				// hierarchy listener in createMenu can restore it.
				RatesFrame.this.targetPositionId=(RatesFrame.this.targetPositionId + 1) % 2;
				Storage.setInt("ratesTarget", ActivityAbstract.getActivity(),
						RatesFrame.this.targetPositionId);
				
			}
		}
	}
	
	@Override
	public void remove(){
		// Detaches the views, pops this menu from the active stack, unregisters the ratings panel,
		// clears the global menu reference, and finally hides any loading overlay.
		ActivityAbstract.getMainFrame().removeView(menuFrame);
		ActivityAbstract.getActiveViewStack().remove(this);
		if(menuFrame != null){
			menuFrame.setOnTouchListener(null);
		}
		ActivityAbstract.getAllMovable().remove(ratesFrame);
		ActivityAbstract.menuAbstract=null;
		if(loadingOverlay != null)loadingOverlay.hide();
	}
	
	/**
	 * Static, so it can be called without a menu; the dialog is built on the UI thread. OK shows a
	 * rewarded ad if one is ready and otherwise shows a toast. Any Exception or Error is sent to
	 * analytics instead of escaping.
	 */
	public static void askLookVideo(){
		ActivityAbstract.getActivity().runOnUiThread(new Runnable(){
			
			@Override
			public void run(){
				AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(
						ActivityAbstract.getActivity());
				alertDialogBuilder
						.setMessage(
								ActivityAbstract.getActivity().getResources().getString(
										R.string.lookADSfor5Levels))
						.setCancelable(true)
						.setPositiveButton(
								ActivityAbstract.getActivity().getResources()
										.getString(R.string.ok), new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog,
											int id){
										try{
											if(ActivityAbstract.getAdsControl()
													.canShowRewarded()){
												ActivityAbstract.getAdsControl().showRewarded();
											}else{
												android.widget.Toast
														.makeText(
																ActivityAbstract
																		.getActivity(),
																"ADS not loaded. Check internet connection.",
																android.widget.Toast.LENGTH_LONG)
														.show();
											}
										}catch(Exception | Error error){
											ActivityAbstract.getMyAnalitics().sendError(error);
										}
									}
								});
				AlertDialog alertDialog=alertDialogBuilder.create();
				alertDialog.show();
			}
		});
	}
	
	public void startClick(){
		android.util.Log.d("Menu", "start");
		if(ActivityAbstract.VR_MODE){
			// In VR mode a counter under "VR_rlayed" allows 5 starts: at a stored 4 it becomes 5
			// and the game starts, and from 5 on the video prompt appears and the method returns
			// with the menu still shown.
			if(Storage.getInt("VR_rlayed", ActivityAbstract.getActivity()) >= 5){
				askLookVideo();
				ActivityAbstract.getMyAnalitics().sendEvent("VR", "askLookVideo");
				return;
			}else{
				Storage.setInt("VR_rlayed", ActivityAbstract.getActivity(),
						Storage.getInt("VR_rlayed", ActivityAbstract.getActivity()) + 1);
				ActivityAbstract.getMyAnalitics()
						.sendEvent("VR",
								"start VR game. levelID=" + currentLevel
										+ "   control=" + ActivityAbstract.controlType.name());
			}
		}else{
			ActivityAbstract.getMyAnalitics()
					.sendEvent("VR",
							"start noVR game. levelID=" + currentLevel
									+ "   control=" + ActivityAbstract.controlType.name());
			ActivityAbstract.getMyAnalitics().sendScreen(
					"game. levelId:" + currentLevel);
		}
		// The keyboard is hidden before the menu is removed, while nameEditText still has a window
		// token.
		hideKeyboard();
		if(ActivityAbstract.getLevel() != null){
			ActivityAbstract.getLevel().start();
		}
		remove();
	}
	
	/**
	 * Builds settings with volume control and an about section; click() adds its frame to
	 * menuFrame, so it goes away with the menu.
	 */
	public SettingsAbstract createSettings(){
		SettingsAbstract settings=new SettingsAbstract(this);
		settings.create();
		settings.addVolumeControl();
		settings.addAbout();
		return settings;
	}
	
	/**
	 * кнопка старта
	 */
	public void addStartButton(){
		startButton=new StartButton();
		menuFrame.addView(startButton.buttonFrame);
	}
	StartButton startButton;
	
	public void addSettingsButton(){
		settingsButton=new SettingsButton();
		menuFrame.addView(settingsButton.buttonFrame);
		// Created even in VR mode, because LevelSelect sizes itself from
		// settingsButton.positions[0]; only its visibility is turned off.
		settingsButton.setVisible(!ActivityAbstract.VR_MODE);
	}
	
	public class SettingsButton extends MyButton{
		
		public SettingsButton(){
			// A square one sixth of the smaller screen side, with 0 for both position offsets, at
			// the top left corner.
			super(new Position(Math.min(ActivityAbstract.getScreenW(),
					ActivityAbstract.getScreenH()) / 6, Math.min(ActivityAbstract
					.getScreenW(), ActivityAbstract.getScreenH()) / 6, 0, 0), R.drawable.button_1_fon, R.drawable.button_1_decor, null, R.drawable.settings, 0, ActivityAbstract
					.getActivity(), buttonsColor, buttonPressedColor);
		}
		
		@Override
		public void click(){
			SettingsAbstract settings=createSettings();
			menuFrame.addView(settings.frame);
		}
	}
	/**
	 * Height is 14% of the screen height, width three times that, top at 34%, centred across the
	 * width: on 1920×1080 it is 453×151 at top 367 and left 733.
	 */
	class StartButton extends MyButton{
		public StartButton(){
			super(new Position(
					(int)(ActivityAbstract.getScreenH() * 0.14f) * 3,
					(int)(ActivityAbstract.getScreenH() * 0.14f),
					(int)(ActivityAbstract.getScreenH() * 0.34f),
					(int)(ActivityAbstract.getScreenW()
							- ActivityAbstract.getScreenH() * 0.14f * 3f) / 2), R.drawable.button_0_fon, R.drawable.button_0_decor, ActivityAbstract
					.getActivity().getString(R.string.startButton), null, -1, ActivityAbstract
					.getActivity(), buttonsColor, buttonPressedColor);
		}
		
		@Override
		public void click(){
			startClick();
		}
	}
	/**
	 * спрятать экранную клавиатуру
	 */
	public void hideKeyboard(){
		if(nameEditText != null){
			InputMethodManager imm=(InputMethodManager)ActivityAbstract
					.getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
		}
	}
	
	@Override
	public void backPressed(){
		// Leaving the menu is handed to ExitAPP.
		new ExitAPP();
	}
	/**
	 * панель выбора уровней
	 */
	public class LevelSelect extends Movable{
		public FrameLayout levelSelectFrame;
		public ScrollableMenu scrollableMenu;
		
		public LevelSelect(){
			super(new FrameLayout(ActivityAbstract.getActivity()));
			levelSelectFrame=controlledView;
			
			int scrollableRect;
			int topButtonRect;
			
			if(ActivityAbstract.getScreenH() > ActivityAbstract.getScreenW()){
				scrollableRect=ActivityAbstract.getScreenW();
				topButtonRect=2 * settingsButton.positions[0].w;
			}else{
				scrollableRect=ActivityAbstract.getScreenW()
						- 4 * settingsButton.positions[0].w;
				topButtonRect=2 * settingsButton.positions[0].w;
			}
			int settingsButtonSize=settingsButton.positions[0].h;
			int frameCellSize=(int)Math.min((topButtonRect - settingsButtonSize) * 0.9f,
					scrollableRect / 5.5f);
			
			int frameW=(int)(frameCellSize * 5.5f);
			int shiftH=(int)(frameCellSize * 1.2f);
			
			int w0=2 * settingsButton.positions[0].w;
			int h0=settingsButtonSize + shiftH;
			int y0;
			if(ActivityAbstract.getScreenH() > ActivityAbstract.getScreenW()){
				y0=settingsButton.positions[0].h
						+ (((topButtonRect - h0)) / 2);
			}else{
				y0=((topButtonRect - h0)) / 2;
			}
			int x0=(ActivityAbstract.getScreenW() - frameW) / 2;
			
			positions=new Position[2];
			positions[1]=new Position(frameW, h0, y0, x0);
			positions[0]=new Position(frameW, h0, -shiftH, x0);

			stepLenght=h0 / 30;
			// Restores the last toggled state saved by LevelsShowHideButton.
			targetPositionId=Storage.getInt("levelsTarget", ActivityAbstract.getActivity());
			setPosition(positions[targetPositionId]);

			ImageView levelsIcon=new ImageView(ActivityAbstract.getActivity());
			levelsIcon.setImageBitmap(UtilMetods.getBitmap(ActivityAbstract
					.getActivity(), R.drawable.frame2, Math.min(frameW, 500), Math
					.min(h0, 100), 0));
			levelsIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			// The background image fills only the top strip, shiftH high, where the level row
			// sits; the toggle button goes just below it.
			levelSelectFrame.addView(levelsIcon, frameW, shiftH);
			try{
				// The visible row is 5 cells wide, offset a quarter cell from the left and a tenth
				// cell from the top.
				scrollableMenu=new ScrollableMenu(frameCellSize * 5, frameCellSize, (int)(frameCellSize * 0.25f),
						frameCellSize / 10);
				// The button is twice the settings width, centred in the frame and placed at
				// shiftH, below the level strip.
				levelsShowHideButton=new LevelsShowHideButton(new Position(w0, settingsButtonSize,
						shiftH, (frameW - w0) / 2), R.drawable.button_1_fon, R.drawable.button_1_decor, ActivityAbstract
						.getActivity().getString(R.string.level));
			}catch(OutOfMemoryError e){
				e.printStackTrace();
			}
			levelSelectFrame.addView(levelsShowHideButton.controlledView,
					levelsShowHideButton.viewParams);
			
			ActivityAbstract.getAllMovable().add(this);
		}
		
		public LevelsShowHideButton levelsShowHideButton;
		
		public class LevelsShowHideButton extends MyButton{
			public LevelsShowHideButton(Position position, int fonID, int decourID, String text){
				super(position, fonID,decourID,text, null, -1, ActivityAbstract.getActivity(), buttonsColor, buttonPressedColor);
			}
			
			@Override
			public void click(){
				// Toggles between shown (1) and hidden (0) and saves the value before calling the
				// hook below.
				LevelSelect.this.targetPositionId=(LevelSelect.this.targetPositionId + 1) % 2;
				Storage.setInt("levelsTarget", ActivityAbstract.getActivity(),
						LevelSelect.this.targetPositionId);
				levelShowHideButtonClick();
			}
		};
		/**
		 * Runs after every toggle and does nothing here; it is public, so a subclass can override
		 * it.
		 */
		public void levelShowHideButtonClick(){
		
		}
		
		/**
		 * One horizontal row: a spacer 2 cells wide, one button per level from 0 to currentLevel,
		 * then two trailing cells. Level i then starts at 2s+i·s, so scrolling to i·s puts it in
		 * the middle of the 5 visible cells, and the trailing cells let the last level be centred
		 * too.
		 */
		public class ScrollableMenu extends HorizontalScrollView{
			public float size;
			private int width;
			private LinearLayout levelRow;
			
			@SuppressLint({ "ClickableViewAccessibility", "RtlHardcoded" })
			
			ScrollableMenu(int width, int size, int leftMargin, int topMargin){
				super(ActivityAbstract.getActivity());
				this.size=size;
				this.width=width;
				levelSelectFrame.addView(this);
				FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(
						this.width, size);
				params.gravity=Gravity.LEFT | Gravity.TOP;
				params.leftMargin=leftMargin;
				params.topMargin=topMargin;
				super.setLayoutParams(params);
				levelRow=new LinearLayout(ActivityAbstract.getActivity());
				addView(levelRow, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				TextView leftSpaceText=new TextView(ActivityAbstract.getActivity());
				levelRow.addView(leftSpaceText, new LinearLayout.LayoutParams((int)(2 * size),
						(int)size));
				// With currentLevel 3 this builds buttons labelled 1 to 4.
				for(int i=0; i <= Math.min(currentLevel, maximumLelel); i++){
					new LevelButton(i);
				}
				for(int i=0; i < 2; i++){
					// A trailing cell is a lock while the level it stands for is below the cap,
					// and blank space otherwise.
					if(currentLevel + i < maximumLelel){
						new LockedLevelButton();
					}else{
						TextView rightSpaceText=new TextView(ActivityAbstract
								.getActivity());
						levelRow.addView(rightSpaceText, new LinearLayout.LayoutParams((int)size,
								(int)size));
					}
				}
				// Creates the game for the current level while the menu is still shown.
				ActivityAbstract.getActivity().createGame(currentLevel);
				
				// Scrolling is only possible once the row has been laid out, so this listener runs
				// once and then removes itself, using the older method name below API 16.
				ViewTreeObserver.OnGlobalLayoutListener scrollingSetter=new ViewTreeObserver.OnGlobalLayoutListener(){
					@Override
					@SuppressLint("NewApi")
					public void onGlobalLayout(){
						if(android.os.Build.VERSION.SDK_INT < 16){
							getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}else{
							getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						scrollTo((int)(currentLevel * ScrollableMenu.this.size), 0);
						updateCellAlpha();
						
					}
				};
				getViewTreeObserver().addOnGlobalLayoutListener(scrollingSetter);
			}
			
			@Override
			public void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
					boolean clampedY){
				// Each scroll refreshes the fading and creates the level under the centre cell: a
				// scrollX of 400 with 162 px cells gives level 2.
				super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
				updateCellAlpha();
				ActivityAbstract.getActivity().createGame((int)(scrollX / size));
			}
			
			@SuppressLint("NewApi")
			private void updateCellAlpha(){
				int cells=levelCells.size();
				if(android.os.Build.VERSION.SDK_INT >= 11){
					for(int i=0; i < cells; i++){
						levelCells.get(i).cellView.setAlpha(1f - Math.max(0f, (Math
								.abs(getScrollX() * 1f / this.size - i)) / 3f));
					}
				}
			}
			
			/**
			 * A lock image with no click handler; as a LevelCell it still fades with the others.
			 */
			class LockedLevelButton extends LevelCell{
				@SuppressWarnings("deprecation")
				public LockedLevelButton(){
					FrameLayout frame=new FrameLayout(ActivityAbstract.getActivity());
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
							(int)size, (int)size);
					levelRow.addView(frame, params);
					ImageView cellimage=new ImageView(ActivityAbstract.getActivity());
					cellView=cellimage;
					cellimage.setImageBitmap(UtilMetods.getBitmap(ActivityAbstract
							.getActivity(), R.drawable.zamok, (int)size, (int)size, 0));
					frame.addView(cellimage);
				}
				
			}
			
			/**
			 * Each cell registers itself in levelCells when created; that list is initialised
			 * before the ScrollableMenu constructor body runs, so it already exists when the first
			 * cell is built.
			 */
			class LevelCell{
				View cellView;
				
				public LevelCell(){
					levelCells.add(this);
				}
			}
			
			List<LevelCell> levelCells=new ArrayList<>();
			
			class LevelButton extends LevelCell{
				int levelIndex;
				
				@SuppressWarnings("deprecation")
				public LevelButton(int level){
					levelIndex=level;
					ReliefTextView tv=new ReliefTextView(ActivityAbstract.getActivity());
					cellView=tv;
					tv.setText(String.valueOf(level + 1));
					int fontColor=Color.GREEN;
					// For finished levels with a nonzero bonus count, the ratio r =
					// tryCount/bonusesCount sets the colour: red = (3-3r)·256 and green =
					// (3r-2)·256, each clamped to 0..255. So r=0.5 gives pure red, r=1 gives pure
					// green, and r=0.8 gives red 153 and green 102. The current level, and a count
					// of 0, stay green.
					if(level != currentLevel){
						int bonusesCount=Storage.getInt("bonusesCount_" + level,
								ActivityAbstract.getActivity()), tryCount=Storage
								.getInt("level_" + level, ActivityAbstract.getActivity());
						if(bonusesCount != 0){
							String redStr=Integer.toHexString(Math.max(0,
									Math.min(255, (int)((3f - (tryCount * 1f / bonusesCount) * 3f) * 256))));
							// Pads a one-digit hex value, such as 9 to "09", so the colour string
							// keeps the form #AARRGGBB.
							if(redStr.length() < 2) redStr="0" + redStr;
							if(redStr.length() > 2) redStr="ff";
							String greenStr=Integer.toHexString(Math.min(255,
									Math.max(0, (int)(((tryCount * 1f / bonusesCount) * 3f - 2f) * 256))));
							if(greenStr.length() < 2) greenStr="0" + greenStr;
							if(greenStr.length() > 2) greenStr="ff";
							String color="#ff" + redStr + greenStr + "00";
							android.util.Log.d("TMP", color);
							fontColor=Color.parseColor(color);
						}
					}
					tv.setTextColor(fontColor);
					tv.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
							(int)size, (int)size);
					tv.setBackgroundResource(R.drawable.levels_separator);
					levelRow.addView(tv, params);
					tv.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							// A tap centres the tapped level, creates its game and refreshes the
							// fading.
							scrollTo((int)(levelIndex * size), 0);
							ActivityAbstract.getActivity().createGame(levelIndex);
							updateCellAlpha();
						}
					});
				}
				
			}
		}
	}
}
