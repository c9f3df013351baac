/*
 * Shows a grid of units per PA column, read from the local SQLite table TbConsultaGeral, as a
 * RelativeLayout split into four tables: tableA is the fixed top-left corner, tableB the header
 * row inside a horizontal scroller, tableC the first column inside a vertical scroller, and tableD
 * the body nested in both scrollers. Preenche reads the column headers and the row count from the
 * database, fills the linhas matrix cell by cell through getUnByPAPos, and then queues doPreenche.
 * doPreenche clears and rebuilds all four tables from headers and linhas. Header widths measured
 * from tableA and tableB are stored in headerCellsWidth and reused to size body cells, and the row
 * heights of paired tables are then equalized. Service binding and the local broadcast receiver
 * follow window attach and detach through the conectado flag.
 */
package br.com.midemex;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import br.com.midemex.data.DbConnector;
import br.com.midemex.model.StatusUnidade;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import com.facebook.internal.ScreenBroadcastReceiver;
import threads.PreencheThread;

import java.util.ArrayList;

@SuppressLint("Instantiatable")
public class PAXUnidade extends RelativeLayout{

		final public String TAG = "TableMainLayout.java";
		Context context;
		TableLayout tableA;
		TableLayout tableB;
		TableLayout tableC;
		TableLayout tableD;

		ScrollView scrollViewC;
		ScrollView scrollViewD;
		HorizontalScrollView horizontalScrollViewB;
		HorizontalScrollView horizontalScrollViewD;
		/**
		 * Coordinates of the last ACTION_DOWN, kept so ACTION_UP in onTouchEv can compare against
		 * them to log the swipe direction.
		 */
		float initialX = 0;
		float initialY = 0;
		private Intent aimConServ;
		
		private IntentFilter intentFilter;
		/**
		 * Column headers, one per non-empty dsPA in nrOrdem order; null until Preenche runs, and
		 * componentBTableRow then adds no cells.
		 */
		String[] headers = null;
		/**
		 * Rows of display text: column 0 is the row label, and columns 1 to headers.length hold
		 * getUnByPAPos results or copies of linhasQtrs.
		 */
		String[][] linhas = null;
		/**
		 * Four rows of ds1 to ds4 values per PA column, written by getUnByPAPos while the first
		 * unit row is built and copied into the labeled summary rows.
		 */
		String[][] linhasQtrs = null;
		/**
		 * Bound to the looper of the constructing thread, so doPreenche runs on that thread even
		 * when Preenche is called from another one.
		 */
		private Handler mHandler = new Handler();
		ArrayList<StatusUnidade> listaStatusFilial= new ArrayList<StatusUnidade>();
		// table row's width
		int[] headerCellsWidth = null;
		public BroadcastReceiver csr;
		ConnectionServiceCall service;
		private ServiceConnection callConnectService = null;
		/**
		 * True while the service is bound and csr is registered; set in the constructor so the
		 * first onAttachedToWindow does not bind and register a second time.
		 */
		private boolean conectado = false;
		
		public PAXUnidade(Context context, ArrayList<StatusUnidade> listaStatusFilial) {
			super(context);
			
			this.context = context;
			this.listaStatusFilial = listaStatusFilial;
			
			
			// Kept in a field so onAttachedToWindow can bind again after a detach.
			aimConServ = new Intent(context, MideMexConnectionService.class);
			
			
			if (callConnectService == null)
				callConnectService = new ServiceConnectionHandler(0, this);
			
		
			
			csr = new ScreenBroadcastReceiver(2, this);

			intentFilter = new IntentFilter();
			// The receiver listens only for CONSULTA_GERAL_PAXUNIDADE, through LocalBroadcastManager.
			intentFilter.setPriority(10);
			intentFilter.addAction("br.com.midemex.CONSULTA_GERAL_PAXUNIDADE");
			context.bindService(aimConServ, callConnectService, Context.BIND_AUTO_CREATE);
			LocalBroadcastManager.getInstance(context).registerReceiver(csr, intentFilter);
			conectado = true;

			// Order matters: the views must exist before ids and tags are set, and ids must be set
			// before addComponentToMainLayout builds its RIGHT_OF and BELOW rules from them.
			initComponents();
			
			setComponentsId();
			setScrollViewAndHorizontalScrollViewTag();
			
			// add table row
			horizontalScrollViewB.addView(tableB);
			// horizontalScrollViewD sits inside scrollViewD so the body scrolls on both axes,
			// while B scrolls only horizontally and C only vertically.
			scrollViewC.addView(tableC);
			scrollViewD.addView(horizontalScrollViewD);
			horizontalScrollViewD.addView(tableD);
			
			// add table to the layout
			addComponentToMainLayout();
			setBackgroundColor(Color.BLACK);
			
			// Placeholder corner cell with the button_a_dispatch text, six lines high; doPreenche
			// clears tableA before adding its own corner cell, so this shows only until the first
			// fill.
			TableRow tempTable = new TableRow(this.context);
			TextView temp = headerTextView(getResources()
						.getString(R.string.button_a_dispatch));
			temp.setTextSize(20);
			temp.setGravity(Gravity.CENTER);
			temp.setSingleLine(false);
			temp.setLines(6);
			tempTable.addView(temp);
			tableA.addView(tempTable);
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			// Skips the first attach after construction, where binding already happened; rebinds
			// only after onDetachedFromWindow has cleared the flag.
			if (!conectado) {
				context.bindService(aimConServ, callConnectService, Context.BIND_AUTO_CREATE);
				LocalBroadcastManager.getInstance(context).registerReceiver(csr, intentFilter);
				conectado = true;
			}
		}

		@Override
		protected void onDetachedFromWindow() {
			// Unbinds and unregisters once per bind, so a repeated detach does nothing.
			if (conectado) {
				context.unbindService(callConnectService);
				LocalBroadcastManager.getInstance(context).unregisterReceiver(csr);
				conectado = false;
			}
			super.onDetachedFromWindow();
		}

		// add dynamic component to main table
		private void addComponentToMainLayout() {

			// tableA keeps the default top-left position, B goes to its right, C below it, and D
			// right of C and below B, so the header row lines up over the body and the label
			// column beside it.
			LayoutParams unidadeParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			unidadeParams.addRule(RelativeLayout.RIGHT_OF, tableA.getId());

			LayoutParams datasParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			datasParams.addRule(RelativeLayout.BELOW, tableA.getId());
			
			LayoutParams event_tableDParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			event_tableDParams.addRule(RelativeLayout.RIGHT_OF, scrollViewC
					.getId());
			event_tableDParams.addRule(RelativeLayout.BELOW,
					horizontalScrollViewB.getId());

			
			this.addView(tableA);
			this.addView(horizontalScrollViewB, unidadeParams);
			this.addView(scrollViewC, datasParams);
			this.addView(scrollViewD, event_tableDParams);
		}

		public final void addTableRowToTableA() {
			tableA
					.addView(componentATableRow());
		}

		public final void addTableRowToTableB() {
			tableB
					.addView(componentBTableRow());
		}
		
		
		/**
		 * Adds one row to tableC and one to tableD for each linhas row, keeping row i of both
		 * tables paired for resizeBodyTableRowHeight; needs headerCellsWidth and tableB's header
		 * row to be in place first.
		 */
		public final void generateTableC_AndTable_B(){
			View row3, row4;
			
			for (int i = 0; i < linhas.length; i++) {
			
			row3=tableRowForTableC(linhas[i][0]);
			row4=taleRowForTableD(i);
			
			row3.setBackgroundColor(Color.parseColor("#767474"));
			row4.setBackgroundColor(Color.parseColor("#767474"));
			
			tableC.addView(row3);
			tableD.addView(row4);
			// A new listener is set on tableD on each pass, so the one from the last row stays.
			tableD.setOnTouchListener( new ScrollTouchListener(0));

		}
		}
		
		/**
		 * Returns true only when index is the first child with the greatest measured height; ties
		 * keep the earliest child, so heights 30, 50, 50 make only index 1 true, and a row whose
		 * children all measure 0 returns false for every index.
		 */
		private boolean isTheHeighestLayout(TableRow tableRow, int index) {
			android.view.View view;
			int mHeight = 0;
			int highestLayoutIndex = -1;
			int tempHeight = 0;
			int itemInRow = tableRow.getChildCount();

			for (int i = 0; i < itemInRow; i++) {
				view = tableRow.getChildAt(i);

				tempHeight = viewHeight(view);

				if (mHeight < tempHeight) {
					mHeight = tempHeight;
					highestLayoutIndex = i;
				}

			}

			if (highestLayoutIndex == index)
				return true;
			else
				return false;
		}

		private void initComponents() {
			this.tableA = new TableLayout(this.context);
			this.tableB = new TableLayout(this.context);
			this.tableC = new TableLayout(this.context);
			this.tableD = new TableLayout(this.context);

			horizontalScrollViewB = new PaxHorizontalScrollView(this,this.context);
			horizontalScrollViewD = new PaxHorizontalScrollView(this,this.context);
			scrollViewC = new PaxScrollView(this,this.context);
			scrollViewD = new PaxScrollView(this,this.context);

			tableA.setBackgroundColor(Color.YELLOW);
			horizontalScrollViewB.setBackgroundColor(Color.parseColor("#767474"));

		}

		/**
		 * With a single child, that child's height becomes the target minus its vertical margins,
		 * e.g. target 60 with margins 2 and 0 gives 58. With several children, only the first
		 * child that isTheHeighestLayout rejects is resized and the method returns.
		 */
		private void matchLayoutHeight(TableRow tableRow, int height) {
			android.view.View view;
			int itemInRow = tableRow.getChildCount();

			if (tableRow.getChildCount() == 1) {
				view = tableRow.getChildAt(0);
				TableRow.LayoutParams params = (TableRow.LayoutParams) view
						.getLayoutParams();
				params.height = height - (params.bottomMargin + params.topMargin);
				return;
			}

			for (int i = 0; i < itemInRow; i++) {
				view = tableRow.getChildAt(i);
				TableRow.LayoutParams params = (TableRow.LayoutParams) view
						.getLayoutParams();
				if (!isTheHeighestLayout(tableRow, i)) {
					int otherHeight = height - (params.bottomMargin + params.topMargin);
					params.height = otherHeight;
					
					return;
				}
			}
		}

		/**
		 * Ids 1 to 4 serve the RelativeLayout rules in addComponentToMainLayout;
		 * horizontalScrollViewD gets none because it is nested in scrollViewD, not placed by a
		 * rule.
		 */
		private void setComponentsId() {
			this.tableA.setId(1);
			this.horizontalScrollViewB.setId(2);
			this.scrollViewC.setId(3);
			this.scrollViewD.setId(4);
		}

		private void setScrollViewAndHorizontalScrollViewTag() {
			this.horizontalScrollViewB.setTag("horizontal scroll view b");
			this.horizontalScrollViewD.setTag("horizontal scroll view d");
			this.scrollViewC.setTag("scroll view c");
			this.scrollViewD.setTag("scroll view d");
		}

		/* get view measured height */
		private int viewHeight(View view) {
			// measure(0, 0) passes UNSPECIFIED specs, so the result is the view's natural content
			// height whatever the parent's size.
			view.measure(0, 0);
			return view.getMeasuredHeight();
		}

		/* get view measured width */
		private int viewWidth(View view) {
			// Same UNSPECIFIED measure as viewHeight, giving the natural content width.
			view.measure(0, 0);
			return view.getMeasuredWidth();
		}

		public void Preenche() {
			String nrCarros;
			int numerocarros = 0;
			try {
				// Any failure in the queries is swallowed, leaving numerocarros at 0.
				SQLiteDatabase db = DbConnector.getHelper(context).getReadableDatabase();
				Cursor cursor = db.query("TbConsultaGeral",
						new String[] { "dsPA" }, "dsPA <> ''", null,
						null, null, "nrOrdem asc");
				
				this.headers = new String[cursor.getCount()];
				// One extra slot, index 0, holds the width of tableA's corner cell; indexes 1
				// onwards match the header cells of tableB.
				headerCellsWidth = new int[cursor.getCount() + 1];
				cursor.moveToFirst();

				int i = 0;

				while (!cursor.isAfterLast()) {
					nrCarros = cursor.getString(0);
					this.headers[i] = nrCarros;
					i++;
					cursor.moveToNext();
				}

				cursor.close();

				// Sorting dsCarros as an integer descending puts the largest value first, so this
				// single read gives the highest car count, which becomes the number of unit rows.
				cursor = db.query("TbConsultaGeral",
						new String[] { "dsCarros" }, null, null, null, null,
						"cast(dsCarros as int) desc");
				
				cursor.moveToFirst();
				if(!cursor.isAfterLast()){
					numerocarros = cursor.getInt(0);
				}
				cursor.close();
				
				
			} catch (Exception e) {
			}

			// Seven extra rows follow the unit rows: one blank, four summary rows labeled 20, 30,
			// 40 and 1h+, then two blank. For numerocarros 3, lin is 10: rows 0 to 2 are labeled 1
			// to 3, row 3 is blank, rows 4 to 7 hold the summaries and rows 8 and 9 are blank.
			int lin = numerocarros + 7;
			linhas = new String[lin][(this.headers.length + 1)];
			linhasQtrs = new String[4][(this.headers.length + 1)];

			// Rows are the outer loop, so row 0 has written linhasQtrs for every column
			// (getUnByPAPos with pos 1) before any summary row reads it; with no unit rows, the
			// summary cells stay null.
			for (int i = 0; i < lin; i++) {
				for (int j = 0; j < (this.headers.length + 1); j++) {
					// tempDs is the row's offset past the last unit row: 0 for the first extra
					// row, 1 to 4 for the summaries, 5 and 6 for the trailing blanks.
					int tempDs = (i - numerocarros);
					if (numerocarros > i) {
						if (j > 0) {
							String header = this.headers[j - 1];
							// pos is i + 1 because getUnByPAPos counts units from 1.
							linhas[i][j] = getUnByPAPos(header, j, i + 1);
						} else
							linhas[i][j] = String.valueOf(i + 1);// nome primeira
																	// coluna

					} else {
						if (j > 0) {
							if (tempDs > 0 && tempDs < 5) {
								// tempDs 1 to 4 selects ds1 to ds4 of this column.
								linhas[i][j] = linhasQtrs[tempDs - 1][j];
							} else {
								linhas[i][j] = "";
							}
						} else { // primeira coluna
							String nomeCol = "";
							if (tempDs == 1)
								nomeCol = "20";
							if (tempDs == 2)
								nomeCol = "30";
							if (tempDs == 3)
								nomeCol = "40";
							if (tempDs == 4)
								nomeCol = "1h+";

							linhas[i][j] = nomeCol;// nome primeira coluna
						}
					}
				}
			}

			// The same runnable is queued twice, once now and once 6000 ms later, on the thread
			// that built this view. Each run first clears the tables.
			mHandler.post(doPreenche);
			mHandler.postDelayed(doPreenche, 6000);
		}
		
		public void StartPreenche(){
			new PreencheThread(1, this).start();
		}
		
			/**
			 * Rebuilds the whole grid from headers and linhas; the steps depend on each other:
			 * widths are measured from the new header rows, tableC and tableD rows are sized from
			 * those widths, and each height pass needs both of its tables filled.
			 */
			private final Runnable doPreenche = new Runnable() {
				@Override
				public void run() {
					limpaTabela();
					addTableRowToTableA();
					addTableRowToTableB();

					getTableRowHeaderCellWidth();

					resizeHeaderHeight();
					generateTableC_AndTable_B();
					resizeBodyTableRowHeight();
					
					tableA.setOnTouchListener( new ScrollTouchListener(0));
				}
			};
		
		/**
		 * Label format is text;status;flag. For "U7;3;0" the text is U7, the color is the dsCor of
		 * status 3 in listaStatusFilial, and the background turns #333333 because the flag is 0. A
		 * missing status, a non-numeric code or an unparsable color falls back to #edf93c; a label
		 * with no semicolon stays white on black, and a null label shows no text.
		 */
		public TextView bodyTextView(String label) {
			
			String[] tmpLabel = new String[0];
			TextView bodyTextView = new TextView(this.context);

			int fontColor = Color.WHITE;
			int bgColor = Color.BLACK;
			if(label != null)
				tmpLabel = label.split(";");
			
			if (tmpLabel.length > 1){
				label = tmpLabel[0];
				StatusUnidade objStatusUnidade;
				
				try {
					objStatusUnidade = getInfoStatus(Integer.parseInt(tmpLabel[1]));
					if(objStatusUnidade !=null)
						fontColor= Color.parseColor(objStatusUnidade.getDsCor());
					else{
						fontColor= Color.parseColor("#edf93c");						
					}
				} catch (Exception e) {
					fontColor= Color.parseColor("#edf93c");
				}
		
				if(tmpLabel.length > 2 && tmpLabel[2].equals("0")){
					bgColor= Color.parseColor("#333333");
				}
			}
			bodyTextView.setTextColor(fontColor);
			bodyTextView.setBackgroundColor(bgColor);

			bodyTextView.setText(label);

			bodyTextView.setGravity(Gravity.CENTER);

			int leftRowMargin = 5;
			int topRowMargin = 5;
			int rightRowMargin = 5;
			int bottomRowMargin = 5;

			bodyTextView.setPadding(leftRowMargin, topRowMargin,
					rightRowMargin, bottomRowMargin);
			
			return bodyTextView;
		}

		public TableRow componentATableRow() {
			TableRow tableRow = new TableRow(this.context);
			// The corner cell holds only ten spaces, so its measured width, stored at
			// headerCellsWidth[0], sets the width of the label column in tableC.
			String a = "          ";

			tableRow.addView(headerTextView(a));

			return tableRow;

		}

		/**
		 * Each header is padded to seven characters, centered with any odd space on the right:
		 * length 2 gives two spaces, the label and three spaces, and labels of seven or more
		 * characters stay as they are. All cells share one LayoutParams with a 2-pixel left
		 * margin.
		 */
		public TableRow componentBTableRow() {
			TableRow tableRow = new TableRow(this.context);
			TableRow.LayoutParams textViewLayoutParams = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			textViewLayoutParams.setMargins(2, 0, 0, 0);
			if (this.headers != null) {
				for (String label : this.headers) {
					if (label != null) {

						if (label.length() == 1)
							label = "   " + label + "   ";
						if (label.length() == 2)
							label = "  " + label + "   ";
						if (label.length() == 3)
							label = "  " + label + "  ";
						if (label.length() == 4)
							label = " " + label + "  ";

						if (label.length() == 5)
							label = " " + label + " ";

						if (label.length() == 6)
							label += " ";

						TextView textView = headerTextView(label);
						textView.setTextColor(Color.parseColor("#f2f1f1"));
						textView.setTextSize(20);
						textView.setLayoutParams(textViewLayoutParams);
						tableRow.addView(textView);
					}
				}
			}

			return tableRow;

		}

		/**
		 * Linear search returning the first entry with a matching code, or null when none matches.
		 */
		public StatusUnidade getInfoStatus(int cdStatus) {
			StatusUnidade objStatusUnidade = null;

			for (StatusUnidade coluna : this.listaStatusFilial) {
				if(coluna.getCdStatus() == cdStatus){
				 	objStatusUnidade = coluna;
				 	break;
				}
			}

			return objStatusUnidade;
		}

		/* get first row's cell width */
		public void getTableRowHeaderCellWidth() {
			// Assumes doPreenche has just put one row in tableA and one in tableB; index 0 takes
			// the corner cell width and index i takes tableB cell i - 1. The array has
			// headers.length + 1 slots, enough because tableB never has more cells than headers.
			int tableACellCounter = ((TableRow) tableA.getChildAt(0))
					.getChildCount();
			int tableBCellCounter = ((TableRow) tableB.getChildAt(0))
					.getChildCount();

			for (int i = 0; i < (tableACellCounter + tableBCellCounter); i++) {

				if (i == 0) {
					headerCellsWidth[i] = viewWidth(((TableRow) tableA
							.getChildAt(0)).getChildAt(i));

				} else {
					headerCellsWidth[i] = viewWidth(((TableRow) tableB
							.getChildAt(0)).getChildAt(i-1));
				}
			}
		}

		/** Retorna lista unidades de uma pa */
		public String getUnByPAPos(String dsPA, int nrPA, int pos) {
			// dsUnidade, cdStatus and stAnotadoEmPA hold parallel comma-separated lists, and pos
			// picks the same 1-based entry from each. For "U1,U2", "5,7", "1,0" and pos 2 the
			// result is "U2;7;0"; a pos beyond the unit list gives an empty string.
			String retorno = "";
			String dsUnidade = "";
			String cdStatus = "";
			String stAnotadoEmPA = "";
			String minQtr1 = "", minQtr2 = "", minQtr3 = "", minQtr4 = "";
			String dataBase[] = new String[] { "dsUnidade", "ds1", "ds2", "ds3",
					"ds4", "cdStatus", "stAnotadoEmPA" };
			try {
				SQLiteDatabase db = DbConnector.getHelper(context).getReadableDatabase();
				Cursor cursor = db.query("TbConsultaGeral",
						dataBase, "dsPA=?", new String[] { dsPA },
						null, null, null);
				try {
				
				// Only the first row matching dsPA is read.
				cursor.moveToFirst();
				if(!cursor.isAfterLast()){
					dsUnidade = cursor.getString(0);
					cdStatus = cursor.getString(5);
					stAnotadoEmPA = cursor.getString(6);
					// ds1 to ds4 are stored once per column, on the call for the first unit row;
					// nrPA is the column index in linhas.
					if (pos == 1) {
						minQtr1 = cursor.getString(1);
						minQtr2 = cursor.getString(2);
						minQtr3 = cursor.getString(3);
						minQtr4 = cursor.getString(4);
						linhasQtrs[0][nrPA] = minQtr1;
						linhasQtrs[1][nrPA] = minQtr2;
						linhasQtrs[2][nrPA] = minQtr3;
						linhasQtrs[3][nrPA] = minQtr4;
					}
					
					if (!dsUnidade.equals("")) {
						String[] paUn = dsUnidade.split(",");
						String[] paStatus = cdStatus.split(",");
						String[] anotados = stAnotadoEmPA.split(",");
						if (paUn.length >= pos) {
							retorno = paUn[pos - 1];
							if (paStatus.length > 0)
								retorno += ";" + paStatus[pos - 1];
	
							if (anotados.length > 0)
								retorno += ";" + anotados[pos - 1];
						}
					}					
				}
				} finally {
					cursor.close();
				}


			} catch (Exception e) {

			}
			// Any exception, including a status or flag list shorter than the unit list, is
			// swallowed, and whatever was appended to retorno so far is returned.
			return retorno;
		}

		/** return header's textView */
		public TextView headerTextView(String label) {
			// Header cells get a black background, centered text and 5-pixel padding; no text
			// color is set here, and componentBTableRow sets its own.
			TextView bodyTextView = new TextView(this.context);

			bodyTextView.setBackgroundColor(Color.BLACK);
			bodyTextView.setText(label);

			bodyTextView.setGravity(Gravity.CENTER);

			int leftRowMargin = 5;
			int topRowMargin = 5;
			int rightRowMargin = 5;
			int bottomRowMargin = 5;

			bodyTextView.setPadding(leftRowMargin, topRowMargin,
					rightRowMargin, bottomRowMargin);

			return bodyTextView;
		}

		public void limpaTabela(){
			// doPreenche calls this first, so each run, including the second queued one, replaces
			// rows rather than appending them.
			this.tableA.removeAllViews();
			this.tableB.removeAllViews();
			this.tableC.removeAllViews();
			this.tableD.removeAllViews();
		}
		@SuppressLint("NewApi")
		public void onTouchEv(MotionEvent event) {

			           // Only logs: DOWN records the start point, UP compares the end point with
			           // it on each axis, and the other handled actions just log and return.
			           switch (event.getActionMasked()) {

			                case (MotionEvent.ACTION_DOWN) :
			                     initialX = event.getX();
			                     initialY = event.getY();
			                     Log.d(TAG,"Action was DOWN");
			                     return ;
			                case (MotionEvent.ACTION_MOVE) :
			                     Log.d(TAG,"Action was MOVE");
			                    
			                     return ;
			                case (MotionEvent.ACTION_UP) :
			                     float finalX = event.getX();
			                     float finalY = event.getY();
			                     Log.d(TAG,"Action was UP");
			                     if (initialX < finalX)
			                     {

			                          Log.d(TAG, "Left to Right swipe performed");
			                     }

			                     if (initialX > finalX)
			                     {
			                          Log.d(TAG, "Right to Left swipe performed");
			                     }

			                     if (initialY < finalY)
			                     {
			                          Log.d(TAG, "Up to Down swipe performed");
			                     }

			                     if (initialY > finalY)
			                     {
			                          Log.d(TAG, "Down to Up swipe performed");
			                     }
			                    
			                     return ;
			                case (MotionEvent.ACTION_CANCEL) :
			                     Log.d(TAG,"Action was CANCEL");
			                     
			                     return ;
			                case (MotionEvent.ACTION_OUTSIDE) :
			                     Log.d(TAG, "Movement occurred outside bounds " +
			                                     "of current screen element");
			                     
			                     return ;  
			           }      
			           
			      }
		
			           @SuppressLint("NewApi")
					@Override
			           public boolean onTouchEvent(MotionEvent event) {
			                // The event is only logged here; returning super's result leaves the
			                // layout's touch handling unchanged.
			                this.onTouchEv(event);
			                return super.onTouchEvent(event);
			           }   
		


		public TableRow tableRowForTableC(String dsUnidade) {
			// layout parameter for data row at table C

			TableRow.LayoutParams paramsExample = new TableRow.LayoutParams(
					headerCellsWidth[0], LayoutParams.MATCH_PARENT);
			// The label cell takes headerCellsWidth[0] so column C lines up with the corner cell
			// above it.
			paramsExample.setMargins(0, 2, 0, 0);

			// row's first cell
			TableRow tableRow = new TableRow(this.context);

			TextView textView = bodyTextView(dsUnidade);
			textView.setTextSize(18);
			tableRow.addView(textView, paramsExample);
			return tableRow;
		}

		public TableRow taleRowForTableD(int rowPos) {
			TableRow tableRow = new TableRow(this.context);
			TableRow.LayoutParams textViewLayoutParams = null;

			tableRow.setOnTouchListener(new ScrollTouchListener(0));
			// add table D's items
			int location = 1;
			// One body cell per tableB header cell, at widths headerCellsWidth[1] to [n], so each
			// column matches its header; linhas[rowPos][0] is left to tableC.
			int tableBCellCounter = ((TableRow) tableB.getChildAt(0))
					.getChildCount();

			while (location <= tableBCellCounter) {
				textViewLayoutParams = new TableRow.LayoutParams(
						headerCellsWidth[location], LayoutParams.MATCH_PARENT);
				textViewLayoutParams.setMargins(2, 2, 0, 0);
				
				TextView temp = bodyTextView(linhas[rowPos][location]);
				if (location == 0) 
					// col of body
				temp.setTextColor(Color.parseColor("#edf93c"));
				 

				temp.setTextSize(18);
				
				temp.setOnTouchListener(new ScrollTouchListener(0));
				temp.setOnClickListener(new ClickHandler(this, location, 2));

				tableRow.addView(temp, textViewLayoutParams);
				location++;
			}

			return tableRow;
		}

		public void resizeBodyTableRowHeight() {

			// Row i of tableC and row i of tableD are compared, and the shorter one (tableD on a
			// tie) goes to matchLayoutHeight with the taller height, e.g. 40 and 55 send the
			// tableC row with 55. Relies on generateTableC_AndTable_B adding both tables' rows in
			// pairs.
			int tableCChild = tableC.getChildCount();

			for (int i = 0; i < tableCChild; i++) {

				TableRow tableRowInTableC = (TableRow) tableC.getChildAt(i);
				TableRow tableRowInTableD = (TableRow) tableD.getChildAt(i);

				int rowAHeight = viewHeight(tableRowInTableC);
				int rowBHeight = viewHeight(tableRowInTableD);

				TableRow tableRow = (rowAHeight < rowBHeight) ? tableRowInTableC
						: tableRowInTableD;
				int finalHeight = (rowAHeight > rowBHeight) ? rowAHeight
						: rowBHeight;

				matchLayoutHeight(tableRow, finalHeight);
			}
		}

		/* resize the header row's height */
		public void resizeHeaderHeight() {
			// Same height pass as the body, for the single header row of tableA and tableB.
			TableRow tableRowA = (TableRow) tableA.getChildAt(0);
			TableRow tableRowB = (TableRow) tableB.getChildAt(0);

			int rowAHeight = viewHeight(tableRowA);
			int rowBHeight = viewHeight(tableRowB);

			TableRow tableRow = (rowAHeight < rowBHeight) ? tableRowA
					: tableRowB;
			int finalHeight = (rowAHeight > rowBHeight) ? rowAHeight
					: rowBHeight;

			matchLayoutHeight(tableRow, finalHeight);
		}

	}
