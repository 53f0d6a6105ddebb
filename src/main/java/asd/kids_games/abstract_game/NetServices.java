/*
 * Downloads a leaderboard over a plain TCP socket and renders it as rows in a ScrollView.
 * getGameRates closes the socket of any earlier download and starts a GameRatesDownloader, whose
 * constructor hands the whole exchange to ActivityAbstract.runIt: connect, send one request line,
 * read one reply line, parse it into PlaceRate entries and build the rows. The rows are built
 * inside that task and attached through runOnUiThread only at the end, replacing what the
 * ScrollView held. The device id sent with each request is kept in Storage so later requests reuse
 * it.
 */
package asd.kids_games.abstract_game;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import asd.kids_games.abstract_game.menu.ReliefTextView;
import asd.kids_games.abstract_game.util.Storage;
import asd.kids_games.abstract_game.util.UtilMetods;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the game's leaderboard from the server over a plain TCP socket and shows it inside a
 * ScrollView. The server is the setting "serverAddress", or else a fixed address.
 */
public class NetServices {

	private String serverAddress = "203.0.113.10";
	private int serverPort = 36487;

	private GameRatesDownloader downloader;

	NetServices(){

	}

	public void getGameRates(ScrollView frameLayout) {
		if(downloader != null){
			// Closing the old socket makes a read still blocked on it fail, so that download ends
			// without showing its result.
			downloader.closeSocket();
		}
		downloader = new GameRatesDownloader(frameLayout);
	}

	class GameRatesDownloader {
		private Socket socket;
		private BufferedReader reader;
		private PrintWriter writer;
		private ScrollView scrollView;

		public GameRatesDownloader(ScrollView scrollView) {
			this.scrollView = scrollView;
			ActivityAbstract.runIt(new Runnable() {
				@Override
				public void run() {
					try {
						Log.i("Network_Log", "GameRatesDawnloader started");
						connect();
						// connect leaves reader and writer null when the connection fails, and
						// nothing is shown then.
						if (reader == null || writer == null) {
							return;
						}
						Log.i("Network_Log", "GameRatesDawnloader Socket connection created");

						sendRequest();
						Log.i("Network_Log", "GameRatesDawnloader sendRequest");

						readRates();
						Log.i("Network_Log", "GameRatesDawnloader ends");
					} catch (Exception | Error e) {
						ActivityAbstract.getMyAnalitics().sendError(e, "Exception in GameRatesDawnloader run");
					}
					closeSocket();
				}
			});
		}

		private void closeSocket() {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Response: marker, then triples "place|name|score|"
		private void readRates() {
			if (reader != null) {
				String line = null;
				try {
					line = reader.readLine();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Only a line carrying the marker is parsed; a null line from a failed or closed
				// read, or any other reply, leaves the ScrollView as it was.
				if (line != null && line.contains("|?!|!|!?|")) {
					// Drops the text up to and including the first "|"; the rest is read as place,
					// name, score triples.
					line = line.substring(line.indexOf("|") + "|".length());
					List<PlaceRate> levelRates = new ArrayList<PlaceRate>(11);
				// Example: a remainder "1|Ann|50|2|Bob|40|" yields (1, Ann, 50) and (2, Bob, 40).
				// A triple without its closing "|" or a place or score that is not an integer ends
				// parsing, and the entries gathered so far are still shown.
				while (line.contains("|")) {


					String placeText = line.substring(0, line.indexOf("|"));
					line = line.substring(line.indexOf("|") + "|".length());
					if(!line.contains("|")){
						break;
					}
					String playerName = line.substring(0, line.indexOf("|"));
					line = line.substring(line.indexOf("|") + "|".length());
					if(!line.contains("|")){
						break;
					}
					String scoreText = line.substring(0, line.indexOf("|"));
					line = line.substring(line.indexOf("|") + "|".length());
					try {
						int place = Integer.parseInt(placeText);
						int score = Integer.parseInt(scoreText);
						levelRates.add(new PlaceRate(place, score, playerName));
					} catch (Exception e) {
						break;
					}
				}
					// An empty list is shown too, which leaves the ScrollView empty.
					showRates(levelRates);
			}
		}
		}

		@SuppressLint("RtlHardcoded")
		private void showRates(List<PlaceRate> levelRates) {
			if (levelRates != null) {
				// Geometry comes from the ScrollView's layout width: for 700 px, rows are 100 px
				// high, the name cell is 500 px wide starting at 100 px, and the score cell starts
				// at 600 px.
				final int width = scrollView.getLayoutParams().width;
				final int rowHeight = width / 7;
				final LinearLayout linearLayout = new LinearLayout(ActivityAbstract.getActivity());
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				FrameLayout frameLayouts[] = new FrameLayout[levelRates.size()];

				for (int i = 0; i < levelRates.size(); i++) {
					final int textColor;
					// The last row is drawn green, all others white.
					if (i == levelRates.size() - 1) {
						textColor = Color.GREEN;
					} else {
						textColor = Color.WHITE;
					}
					ReliefTextView reliefTextView;
					Log.i("fillLinearLayout", "levelRates.get(i).deviceID=" + levelRates.get(i).playerName + " getLogin()=" + ActivityAbstract.getLogin());
					frameLayouts[i] = new FrameLayout(ActivityAbstract.getActivity());
					frameLayouts[i].setBackgroundResource(R.drawable.strings_fon);
					// The first three rows show a medal from medalIcons in place of the place
					// number, whatever place value was received.
					if (i < 3) {
						ImageView imageView = new ImageView(ActivityAbstract.getActivity());
						imageView.setImageBitmap(UtilMetods.getBitmap(ActivityAbstract.getActivity(), medalIcons[i], rowHeight, rowHeight, 0));
						frameLayouts[i].addView(imageView, rowHeight, rowHeight);
					} else {
						reliefTextView = new ReliefTextView(ActivityAbstract.getActivity());
						reliefTextView.setText(String.valueOf(levelRates.get(i).place));
						reliefTextView.setTextColor(textColor);
						reliefTextView.setGravity(Gravity.CENTER);
						frameLayouts[i].addView(reliefTextView, rowHeight, rowHeight);
					}

					reliefTextView = new ReliefTextView(ActivityAbstract.getActivity());
					String name = levelRates.get(i).playerName;
					// Names shorter than 2 characters become a padded "You"; names longer than 10
					// are cut to their first 9 characters, and the rest are padded with spaces to
					// 10.
					if (name.length() < 2) name = "    You   ";
					if (name.length() > 10) {
						name = name.substring(0, 9);
					} else {
						while (name.length() < 10) {
							name = name + " ";
						}
					}
					reliefTextView.setText(name);
					reliefTextView.setTextColor(textColor);
					reliefTextView.setGravity(Gravity.CENTER);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width - rowHeight * 2, rowHeight);
					params.leftMargin = rowHeight;
					params.gravity = Gravity.LEFT | Gravity.TOP;
					frameLayouts[i].addView(reliefTextView, params);

					reliefTextView = new ReliefTextView(ActivityAbstract.getActivity());
					reliefTextView.setText(String.valueOf(levelRates.get(i).score));
					reliefTextView.setTextColor(textColor);
					reliefTextView.setGravity(Gravity.CENTER);
					params = new FrameLayout.LayoutParams(rowHeight, rowHeight);
					params.leftMargin = width - rowHeight;
					params.gravity = Gravity.LEFT | Gravity.TOP;
					frameLayouts[i].addView(reliefTextView, params);
				}
				for (FrameLayout frameLayout : frameLayouts) {
					linearLayout.addView(frameLayout, width, rowHeight);
				}
				// Old rows are removed before the new layout is added, so each download replaces
				// the list.
				ActivityAbstract.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						scrollView.removeAllViews();
						scrollView.addView(linearLayout, ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT);
					}
				});
			}
		}

		int medalIcons[] = {
				R.drawable.gold, R.drawable.silver, R.drawable.bronze
		};

		private void sendRequest() {
			// Device id, login, package name and the value of getScoreAllLevels, joined by "|".
			String requestString = getDeviceId() + "|" + ActivityAbstract.getLogin() + "|" + ActivityAbstract.getActivity().getPackageName() + "|" + ActivityAbstract.getActivity().getScoreAllLevels();
			sendLine(requestString);
		}

		private void connect() {
			try {

				// The setting "serverAddress", where given, replaces the fixed address.
				String address = Storage.getString("serverAddress", ActivityAbstract.getActivity());
				// The address is resolved by name, so either a host name or a numeric address
				// works.
				socket = new Socket(
						InetAddress.getByName(address != null ? address : serverAddress), serverPort);

				reader = new BufferedReader(new InputStreamReader(
						socket.getInputStream(), "UTF-8"));
				// Auto-flush is on, so each println is sent at once.
				writer = new PrintWriter(socket.getOutputStream(), true);
			} catch (IOException e) {
				Log.e("Network_Log", "Can't create connection");
			}
		}

		private void sendLine(String line) {
			if (writer != null) {
				// Wraps the request with a "game_rate|" prefix and the same marker the reply is
				// checked for.
				writer.println("game_rate|" + line + "|?!|!|!?|");
			}
		}

		class PlaceRate {
			int place;
			int score;
			String playerName;

			public PlaceRate(int place, int score, String name) {
				this.place = place;
				this.score = score;
				playerName = name;
			}

		}
	}

	private String getDeviceId(){
		String device_id = Storage.getString("device_id",ActivityAbstract.getActivity());
		if (device_id == null) {
			device_id = Settings.Secure.getString(ActivityAbstract.getActivity().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// An ANDROID_ID that is missing or shorter than 7 characters is replaced by two random
			// integers below 100000000 written one after the other.
			if (device_id == null || (device_id != null && device_id.length() < 7)) {
				device_id = "" + (int) (Math.random() * 100000000) + (int) (Math.random() * 100000000);
			}
			// Saving the id makes every later request send the same value.
			Storage.setString("device_id", ActivityAbstract.getActivity(),device_id);
		}
		return device_id;

	}
}
