/*
 * Runs a line-based calculator screen where a keypad edits one text field that holds a running
 * tape of expressions and "=" result lines. Each button press goes through ButtonClickedFunc,
 * which first stores the expression left of the cursor in shared fields; ComputeString later reads
 * those fields to evaluate the expression and append result, tax, tip or memory lines. fix and
 * CheckForPercentageSign rewrite the text into plain arithmetic before evaluation, and
 * AddComaToResult formats numbers with grouping. instantAnswer runs after every key and shows a
 * live result in a second field. Preferences supply the tax and tip rates and the vibration and
 * keep-awake switches.
 */
package com.vellatro.calculatorlite;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.vellatro.mcalculatorPro.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyActivity extends AppCompatActivity
{
    public final static String EXTRA_MESSAGE = "com.mycompany.myfirstapp.MESSAGE";
    /**
     * Running memory total, kept as a formatted number string; M+ and M- extend it as
     * "memory+value" and evaluate it again, and MC resets it to "0".
     */
    public String memoryValue = "0";
    /**
     * True while FLAG_KEEP_SCREEN_ON is set on the window, so KeepAwake adds or clears the flag
     * only when the preference disagrees with it.
     */
    private boolean awakFlag = false;
    String editTextChanged = "";
    /**
     * Current expression, meaning the text after the last newline or "=" before the cursor;
     * ButtonClickedFunc sets it and ComputeString rewrites it, so it must be set before
     * ComputeString runs.
     */
    String strToEvaluate ="";
    String[] strArray =null;
    /**
     * Cursor end offset; it is compared with strLength to tell whether the cursor sits at the end
     * of the text.
     */
    int subStrLength =0;
    int strLength =0;
    String mathExprResult = "";
    /**
     * Last character of the whole text, with a newline shown as "@", so "@" means the tape ends on
     * a finished line.
     */
    String lastChar = "";
    int selectionPosition =0;

    /**
     * Loads the layout and applies a bundled font from assets to the main field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        //Set custom fonts in EditText view
        Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/Inconsolata-Bold.ttf");
        EditText editText = findViewById( R.id.edit_message );
        editText.setTypeface(myFont);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my, menu);
        return true;
    }

    /**
     * Returns true for the two handled items. Settings opens ShowPreferences with request code 0,
     * and About shows a dialog fragment; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean flag = true;

        switch (item.getItemId()){
            case R.id.action_settings:
                Intent myIntent = new Intent(this,ShowPreferences.class);
                startActivityForResult(myIntent,0);
                break;
            case R.id.About:
                DialogFragment dialog = new MyDialogFragment();
                dialog.show(getFragmentManager(), "MyDialogFragmentTag");
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

    /**
     * Handles every keypad press: the clicked View's id picks the branch. Before the switch it
     * captures the cursor position, the text length, the last character and the current
     * expression, because the branches and ComputeString need the state as it was before this key
     * edits the text.
     */
    public void ButtonClickedFunc(View view) {
        KeepAwake();//check for keep awake
        EditText editText = findViewById(R.id.edit_message);
        //assign selected part of EditText to string
        editTextChanged = editText.getText().toString().substring(0,editText.getSelectionEnd());
        //find last part to make only this string evaluate(Exclude other part
        strToEvaluate = editTextChanged.replace("\n","=");
        // Newlines were turned into "=" so one split separates both result lines and lines. For
        // "2+3\n=5\n4*" the pieces are "2+3", "", "5", "4*", and the last piece "4*" is kept.
        // split drops trailing empty pieces, so for "2+3\n=5\n" the last piece is "5", the
        // previous result.
        strArray = strToEvaluate.split("=");
        // Text of only separators splits into no pieces, so the empty string is used instead.
        strToEvaluate = strArray.length > 0 ? strArray[strArray.length-1] : "";
        //assign starting selected pointer
        subStrLength =  editText.getSelectionEnd();
        //assign total length
        strLength =  editText.length();
        mathExprResult = "";
        lastChar= "";
        //assign last char to string
        // we need if need to find if must add value to previous line or set this on
        // a new line.
        if( editText.getText().length() > 0 ) {
            try {
                // Takes the final character of the whole text, not the character at the cursor. On
                // failure, the text and the exception message are written into the field.
                lastChar = "" + editText.getText().toString().replace("\n","@").substring(editText.getText().length() - 1, editText.getText().length());
            } catch (Exception e) {
                editText.getText().insert(editText.getSelectionStart(),"\nstr: "+editText.getText().toString().replace("\n","@")+"\n");
                editText.getText().insert(editText.getSelectionStart(),"\nExcption: "+e.getMessage()+"\n");
            }
        }

        switch(view.getId()) {
            case R.id.mCBtn:
                vibrate();
                memoryValue = "0";
                editText.getText().insert(editText.getSelectionStart(),"Memory Cleared.\n");
                instantAnswer();
                break;
            // Memory recall puts the stored value on its own "=" line at the cursor.
            case R.id.mRBtn:
                vibrate();
                editText.getText().insert( editText.getSelectionStart(), "="+memoryValue +"\n");
                instantAnswer();
                break;
            case R.id.mMinuesBtn://m-
                vibrate();
                ComputeString(editText, "", "(M-)");
                instantAnswer();

                break;
            case R.id.mPlusBtn://m+
                vibrate();
                ComputeString(editText, "", "(M+)");
                instantAnswer();
                break;
            // Shows a fixed message that can't be cancelled; its OK button only closes it.
            case R.id.historyBtn:
                vibrate();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("This is Pro version feature.\nPlease purchase pro version for $1  and support developer.\n Thanks")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case R.id.perLeftBtn:
                vibrate();
                editText.getText().insert( editText.getSelectionStart(), "(");
                instantAnswer();
                break;
            case R.id.perRightBtn:
                vibrate();
                editText.getText().insert(editText.getSelectionStart(),")" );
                instantAnswer();
                break;
            case R.id.percentageBtn:
                vibrate();
                //if value existed or cursor is not on first character
                if (lastChar.equalsIgnoreCase("@") && strLength == subStrLength) {
                    editText.getText().insert( editText.getSelectionStart(), fix(strToEvaluate)+"%");
                } else if( editText.getSelectionStart() > 0 && !StrContainOperator(editText.getText().charAt(editText.getSelectionStart()-1)+"")) {
                    //else if last char is number. just insert %
                    editText.getText().insert( editText.getSelectionStart(), "%");
                } else if( editText.getSelectionStart() > 0 && StrContainOperator(editText.getText().charAt(editText.getSelectionStart()-1)+"")) {
                    editText.getText().replace( editText.getSelectionStart()-1, editText.getSelectionStart(), "%");
                }
                instantAnswer();

                break;
            case R.id.deleteBtn:
                vibrate();
                // The length of the substring up to the cursor equals the cursor offset, so
                // deletion happens only when at least one character lies before the cursor.
                int lengOfStrToCursor = editText.getText().toString().substring(0,editText.getSelectionStart()).length();

                if ( lengOfStrToCursor > 0 && editText.length()>0) {
                    editText.getText().delete(editText.getSelectionStart()-1, editText.getSelectionStart());
                }
                instantAnswer();

                break;

            case R.id.clearBtn:
                vibrate();
                editText.setText("");
                instantAnswer();

                break;

            case R.id.oneBtn:
                vibrate();
                editText.getText().insert(editText.getSelectionStart(),"1");
                instantAnswer();
                break;
            case R.id.twoBtn:
                vibrate();
                editText.getText().insert(editText.getSelectionStart(),"2");
                instantAnswer();
                break;
            case R.id.threeBtn:
                vibrate();
                editText.getText().insert(editText.getSelectionStart(),"3");
                instantAnswer();
                break;

            case R.id.plusBtn:
                vibrate();
                Log.d("lastChar",lastChar);
                // Case 1: the text ends in a newline and the cursor is at the end, so the previous
                // result becomes the left operand. For "2+3\n=5\n" the strToEvaluate "5" gives
                // "5+". Case 2: the character before the cursor is not an operator, so "+" is
                // inserted. Case 3: it is an operator, so it is replaced and "3-" becomes "3+".
                // The same chain is repeated for minus, multiply and divide.
                if (lastChar.equalsIgnoreCase("@") && strLength == subStrLength) {
                    editText.getText().insert( editText.getSelectionStart(), fix(strToEvaluate)+"+");
                } else if( editText.getSelectionStart() > 0 && !StrContainOperator(editText.getText().charAt(editText.getSelectionStart()-1)+"")) {
                    editText.getText().insert( editText.getSelectionStart(), "+");
                } else if( editText.getSelectionStart() > 0 && StrContainOperator(editText.getText().charAt(editText.getSelectionStart()-1)+"")) {
                    editText.getText().replace( editText.getSelectionStart()-1, editText.getSelectionStart(), "+");
                }
                instantAnswer();

                break;

            case R.id.taxPlusBtn:
                vibrate();
                // Reads the tax rate as a string from the default preferences. The default is "6",
                // and an empty saved value also falls back to 6; the current tape is saved to
                // history afterwards.
                String taxRate = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("taxRate", "6");
                Log.d("myTag3", "" +taxRate);
                if (taxRate.length() == 0) {
                    ComputeString(editText, "6","(+Tax)");
                } else {
                    ComputeString(editText, taxRate,"(+Tax)");
                }
                instantAnswer();
                SaveToSetting();
                break;

            case R.id.fourBtn:
                vibrate();
                editText.getText().insert(editText.getSelectionStart(),"4");
                instantAnswer();
                break;

            case R.id.fiveBtn:
                vibrate();
                editText.getText().insert(editText.getSelectionStart(),"5");
                instantAnswer();
                break;

            case R.id.sixBtn:
                vibrate();
                editText.getText().insert(editText.getSelectionStart(),"6");
                instantAnswer();
                break;

            case R.id.minusBtn:
                vibrate();
                if (lastChar.equalsIgnoreCase("@") && strLength == subStrLength) {
                    editText.getText().insert( editText.getSelectionStart(), fix(strToEvaluate)+"-");
                } else if( editText.getSelectionStart() > 0 && !StrContainOperator(editText.getText().charAt(editText.getSelectionStart()-1)+"")) {
                    editText.getText().insert( editText.getSelectionStart(), "-");
                } else if( editText.getSelectionStart() > 0 && StrContainOperator(editText.getText().charAt(editText.getSelectionStart()-1)+"")) {
                    editText.getText().replace( editText.getSelectionStart()-1, editText.getSelectionStart(), "-");
                } else if( editText.getText().length() == 0) {
                    // Only minus may begin an empty field, so a leading negative sign can be
                    // typed.
                    editText.getText().replace( editText.getSelectionStart(), editText.getSelectionStart(), "-");
                }
                instantAnswer();

                break;

            case R.id.taxMinusBtn:
                vibrate();

                String taxRateTem = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("taxRate", "6");
                if (taxRateTem.length() == 0) {
                    ComputeString(editText, "6","(-Tax)");
                } else {
                    ComputeString(editText, taxRateTem,"(-Tax)");
                }
                instantAnswer();
                SaveToSetting();
                break;

            case R.id.sevenBtn:
                vibrate();
                editText.getText().insert(editText.getSelectionStart(),"7");
                instantAnswer();
                break;

            case R.id.eightBtn:
                vibrate();
                editText.getText().insert(editText.getSelectionStart(),"8");
                instantAnswer();
                break;

            case R.id.nineBtn:
                vibrate();
                editText.getText().insert(editText.getSelectionStart(),"9");
                instantAnswer();
                break;

            case R.id.multiplayBtn:
                vibrate();
                if (lastChar.equalsIgnoreCase("@") && strLength == subStrLength) {
                    editText.getText().insert( editText.getSelectionStart(), fix(strToEvaluate)+"*");
                } else if( editText.getSelectionStart() > 0 && !StrContainOperator(editText.getText().charAt(editText.getSelectionStart()-1)+"")) {
                    editText.getText().insert( editText.getSelectionStart(), "*");
                } else if( editText.getSelectionStart() > 0 && StrContainOperator(editText.getText().charAt(editText.getSelectionStart()-1)+"")) {
                    editText.getText().replace( editText.getSelectionStart()-1, editText.getSelectionStart(), "*");
                }
                instantAnswer();

                break;

            case R.id.tipPlusBtn:
                vibrate();

                // Tip rate comes from the "tipRate" preference, with 20 used when the preference
                // is missing or empty.
                String tipRate = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("tipRate", "20");
                if (tipRate.length() == 0) {
                    ComputeString(editText, "20","(+Tip)");
                } else {
                    ComputeString(editText, tipRate,"(+Tip)");
                }
                instantAnswer();
                SaveToSetting();
                break;

            case R.id.zeroBtn:
                vibrate();
                editText.getText().insert(editText.getSelectionStart(),"0");
                instantAnswer();
                break;

            case R.id.dotBtn:
                vibrate();
                // Allows "." when the current operand has no point yet, or when a new line starts
                // at the end of the text. The || evaluates the left side first, so the substring
                // on the last character is only reached when the expression already holds a point,
                // and the text is then non-empty.
                if(OperandNotHavePeriod(strToEvaluate) || editText.getText().toString().substring(editText.length()-1,editText.length()).contains("\n") && subStrLength == strLength){
                    editText.getText().insert(editText.getSelectionStart(),".");
                }
                instantAnswer();
                break;

            case R.id.equalBtn:
                vibrate();
                // With empty rate and indicator, ComputeString appends a plain "=result" line, and
                // only when the expression contains an operator.
                ComputeString(editText,"", "");
                SaveToSetting();
                instantAnswer();
                break;

            case R.id.divideBtn:
                vibrate();
                if (lastChar.equalsIgnoreCase("@") && strLength == subStrLength) {
                    editText.getText().insert( editText.getSelectionStart(), fix(strToEvaluate)+"/");
                } else if( editText.getSelectionStart() > 0 && !StrContainOperator(editText.getText().charAt(editText.getSelectionStart()-1)+"")) {
                    editText.getText().insert( editText.getSelectionStart(), "/");
                } else if( editText.getSelectionStart() > 0 && StrContainOperator(editText.getText().charAt(editText.getSelectionStart()-1)+"")) {
                    editText.getText().replace( editText.getSelectionStart()-1, editText.getSelectionStart(), "/");
                }
                instantAnswer();
                break;
            // Any id not listed above inserts the word "error" at the cursor.
            default:
                editText.getText().insert(editText.getSelectionStart(), "error");
                instantAnswer();
                break;
        }

    }

    /**
     * Appends "=" plus the whole current tape to the "editTextHistory" string in a private
     * preferences file. Repeated saves keep growing that one string, and commit writes it
     * synchronously.
     */
    private void SaveToSetting(){
        EditText editText = findViewById(R.id.edit_message);

        SharedPreferences settings = getSharedPreferences("FileName_11_10_15", Context.MODE_PRIVATE);
        String value =settings .getString("editTextHistory", "");
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("editTextHistory", value +"="+editText.getText().toString());
        editor.commit();

    }

    /**
     * Returns the saved history string, or "" if nothing has been saved.
     */
    private String GetSettingValue(){
        SharedPreferences settings = getSharedPreferences("FileName_11_10_15", Context.MODE_PRIVATE);
        String value = settings.getString("editTextHistory", "");

        return  value;
    }

    /**
     * Builds a list dialog of past lines, newest first. Clear erases the stored history, and
     * tapping a line replaces the field with it and moves the cursor to the end.
     */
    private void ShowHistoryListviewDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("History");

        // ReversOrder already splits on newlines and "=", so each list row is one expression or
        // one result.
        String[] myArray = ReversOrder(GetSettingValue()).split("=");

        ListView lv = new ListView(this);
        final ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, myArray);
        lv.setAdapter(arrayAdapter);

        builderSingle.setPositiveButton("Clear", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClearHistory();
            }
        });

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);

                        EditText editText = findViewById(R.id.edit_message);
                        editText.setText("" + strName.trim());
                        editText.setSelection(editText.length());
                    }
                });

        builderSingle.show();

    }

    private void ClearHistory(){
        SharedPreferences settings = getSharedPreferences("FileName_11_10_15", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("editTextHistory", "");
        editor.commit();
    }

    /**
     * Reverses the order of the non-blank pieces between newlines and "=", ending each with "=".
     * For example, "=1+2\n=3\n" becomes the pieces "", "1+2", "", "3" and returns "3=1+2=".
     */
    private String ReversOrder(String str){
        String result = "";
        String[] myArray =  str.replace("\n","=").split("=");

        for (int i = myArray.length-1; i >=0 ; i--){
            if (myArray[i].trim().length()>0) {
                result = result + myArray[i] + "=";
            }
        }

        return result;
    }

    /**
     * Shows a simple message dialog whose Ok button dismisses it.
     */
    public void myShowDialog(String title, String messg) {
        AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
        builderInner.setMessage(messg);
        builderInner.setTitle(title);
        builderInner.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builderInner.show();

    }

    /**
     * Live preview: it evaluates the expression left of the cursor with the same fix, percentage
     * and evaluate steps as ComputeString, but never changes the main field. The preview shows
     * "Result: value" only when the expression holds an operator; otherwise, or on any exception
     * such as a half-typed "3+", it blanks the preview.
     */
    private void instantAnswer(){

        EditText editText = findViewById(R.id.edit_message);
        EditText editText2 = findViewById(R.id.edit_message2);


        try {
            // Uses the cursor start, not the end, so with a selection the preview reflects the
            // text before the selection.
            String[] strArray = editText.getText().toString().substring(0, editText.getSelectionStart()).replace("\n", "=").split("=");

            String lastExpression = strArray[strArray.length - 1] + "";
            lastExpression = lastExpression.trim();
            MathParserRecursive exp = new MathParserRecursive();
            // fix must run before CheckForPercentageSign, because it turns "10%" into "10*0.01%",
            // which is the form the percentage patterns look for.
            lastExpression = fix(lastExpression);
            //check for percentage sign and solve it.
            lastExpression = CheckForPercentageSign(lastExpression);
            // replace % with nothing to make it easyer to process
            lastExpression =lastExpression.replace("%","");
            String result = exp.evaluateIntern(lastExpression)+"";
            result = "Result: " + AddComaToResult(result);

            if (lastExpression.equalsIgnoreCase(result) || !StrContainOperator(lastExpression)) {
                editText2.setText("");
            } else {
                if (StrContainOperator(lastExpression)) {
                    editText2.setText(result);
                }
            }

        } catch (Exception e){
            editText2.setText("");
            Log.d("InstantAnswer"," Exception <------------>");

        }

    }


    /**
     * Turns each operator, parenthesis and newline into "=" so that split yields the bare
     * operands.
     */
    private String ReplacyByEqual(String str){
        return str.replace("\n","=").replace("+","=").replace("-","=")
                .replace("/","=").replace("*","=").replace("%", "=")
                .replace("(", "=").replace(")","=");
    }

    private boolean OperandNotHavePeriod(String operand){
        boolean res =true;
        // The trailing space keeps a final empty operand from being dropped by split. "2.5+"
        // becomes "2.5= " and its last piece is " ", which has no point, so a new "." is allowed.
        // Without the space, the last piece would be "2.5".
        String[] distingushOprand= (operand.replace("\n","=").replace("+","=").replace("-","=").replace("/","=").replace("*","=")+ " ").split("=");
        String s= distingushOprand[distingushOprand.length -1];
        if (s.contains(".")){
            Log.d("have dot",s);
            res =false;
        }else{
            Log.d("don't have dot", s);
        }

        return  res;
    }
    /**
     * Gives a 20 ms vibration unless the "vibrate" preference, which defaults to true, is off.
     */
    private void vibrate(){
        Boolean vibrate = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("vibrate", true);
        if (vibrate) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(20);
        }
    }

    /**
     * Settings screen built from the preferences XML; it holds the tax rate, tip rate, vibration
     * and keep-awake values read by this activity.
     */
    public static class ShowPreferences extends PreferenceActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    /**
     * Runs on every key press, so a changed "keepAwake" preference (default false) takes effect on
     * the next press.
     */
    private void KeepAwake(){
        Boolean keppAwake = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("keepAwake", false);
        if ( keppAwake && !awakFlag){
            awakFlag = true;
            Log.d("awak","if");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else if(!keppAwake && awakFlag){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            awakFlag  = false;
            Log.d("awak","else");
        }
    }

    /**
     * Evaluates strToEvaluate and appends the result lines at the end of the text. The branch
     * depends on the arguments: a non-empty rate gives tax or tip lines, an M indicator gives
     * memory lines, and otherwise an expression with an operator gets a plain "=result" line. Each
     * appended block ends in a newline, and a leading newline is added only if the text does not
     * already end with one.
     */
    private void ComputeString(EditText editText, String rate, String indicator){

        try {
            Log.d("mathExpr before fix", "" + strToEvaluate);
            strToEvaluate = fix(strToEvaluate);
            Log.d("mathExpr After fix", "" + strToEvaluate);
            MathParserRecursive exp = new MathParserRecursive();
            // After fix, percentages are expanded, and then any leftover "%" markers are removed
            // so the parser sees only arithmetic.
            strToEvaluate = CheckForPercentageSign(strToEvaluate);
            strToEvaluate = strToEvaluate.replace("%","");
            // mathExprResult keeps grouping commas such as "1,000". Later expressions built from
            // it are passed through fix, which strips commas before evaluation.
            mathExprResult = AddComaToResult(""+exp.evaluateIntern(strToEvaluate));
            Log.d("mathExprResult",""+mathExprResult);
            String tax ="";
            String total ="";
            String subtotal = mathExprResult;

            // Rate is non-empty only for the tax and tip buttons, so memory and equals fall
            // through to the later branches.
            if (rate.length() > 0 && strToEvaluate.length()>0) {

                if (indicator.equalsIgnoreCase("(+Tax)")){
                    // With subtotal 100 and rate 6, tax is 100*6*0.01 = 6 and total is 100+6 =
                    // 106. The appended text is "=100+6(+Tax:6%)" followed by "=106".
                    tax = fix(mathExprResult + "*" + rate + "*" + "0.01");
                    tax =  AddComaToResult(""+exp.evaluateIntern(tax));
                    total = AddComaToResult(""+exp.evaluateIntern(fix(subtotal +"+"+tax)+""));
                    if (!editText.getText().toString().substring(editText.length() - 1, editText.length()).contains("\n") ) {
                        editText.getText().insert(editText.length(), "\n=" + AddComaToResult(subtotal) + "+"  +tax+"(+Tax:"+rate+"%)"+"\n="+total+"\n");
                        Log.i("01","1");
                    } else {
                        editText.getText().insert(editText.length(), "=" + AddComaToResult(subtotal) + "+"  +tax+"(+Tax:"+rate+"%)"+"\n="+total+"\n");
                        Log.i("02","2");
                    }

                }else if (indicator.equalsIgnoreCase("(-Tax)")){
                    // The negated rate gives a tax string that already starts with "-". The total
                    // is then just subtotal and tax joined together: 100 and "-6" give "100-6" =
                    // 94.
                    tax = mathExprResult + "*("+"-"+rate+")"+"*" + "0.01";
                    tax =  AddComaToResult(""+new BigDecimal(exp.evaluateIntern(tax)));
                    Log.d("fix(subtotal +\"+\"+tax)",fix(subtotal + tax));
                    total = fix(subtotal + tax);
                    total = AddComaToResult(""+new BigDecimal(exp.evaluateIntern(fix(subtotal + tax))));
                    if (!editText.getText().toString().substring(editText.length() - 1, editText.length()).contains("\n") ) {
                        editText.getText().insert(editText.length(), "\n=" + AddComaToResult(subtotal) + tax + "(-Tax:"+rate+"%)"+"\n="+total+"\n");

                        Log.i("01","1");
                    } else {
                        editText.getText().insert(editText.length(), "=" + AddComaToResult(subtotal) + tax + "(-Tax:"+rate+"%)"+"\n="+total+"\n");
                        Log.i("02","2");
                    }

                }else if (indicator.equalsIgnoreCase("(+Tip)")){
                    // Uses the tax formula with the tip rate. For example, a 20% tip on 50 is 10
                    // and the total is 60.
                    tax = fix(mathExprResult + "*" + rate + "*" + "0.01");
                    tax =  AddComaToResult(""+new BigDecimal(exp.evaluateIntern(tax)));
                    total = AddComaToResult(""+new BigDecimal(exp.evaluateIntern(fix(subtotal +"+"+tax)+"")));

                    if (!editText.getText().toString().substring(editText.length() - 1, editText.length()).contains("\n") ) {
                        editText.getText().insert(editText.length(), "\n=" + AddComaToResult(subtotal) + "+"  +tax+"(+Tip:"+rate+"%)"+"\n="+total+"\n");

                    } else {
                        editText.getText().insert(editText.length(), "=" + AddComaToResult(subtotal) + "+"  +tax+"(+Tip:"+rate+"%)"+"\n="+total+"\n");

                    }

                }

            } else if (strToEvaluate.length()>0&& (indicator.contains("M+") || indicator.contains("M-"))){
                if (indicator.equalsIgnoreCase("(M+)")) {
                    // Starting from memory "0" with a result "12", the memory becomes "0+12",
                    // which evaluates to "12". subStrLength is then set to 0.
                    memoryValue = memoryValue + "+" + fix(mathExprResult);
                    memoryValue = AddComaToResult("" + new BigDecimal(exp.evaluateIntern(memoryValue)));
                    subStrLength = 0;
                } else if (indicator.equalsIgnoreCase("(M-)")) {
                    memoryValue = memoryValue + "-" + fix(mathExprResult);
                    memoryValue = AddComaToResult(""+new BigDecimal(exp.evaluateIntern(memoryValue)));
                    subStrLength = 0;

                }
                // Memory lines show the evaluated value followed by "(M+)" or "(M-)". fix later
                // strips those labels when this line becomes the input for the next operation.
                if (!editText.getText().toString().substring(editText.length() - 1, editText.length()).contains("\n")) {
                    editText.getText().insert(editText.length(), "\n=" + AddComaToResult(mathExprResult)+ indicator + "\n");

                } else {
                    editText.getText().insert(editText.length(), "=" +AddComaToResult(mathExprResult) + indicator + "\n");

                }



            } else if (strToEvaluate.length()>0&& StrContainOperator(strToEvaluate)){
                Log.d("subStrLength", "" + subStrLength);
                Log.d("strLength","" +strLength);
                if (indicator.equalsIgnoreCase("(M+)")){
                    memoryValue = memoryValue +"+"+ mathExprResult;
                    memoryValue = AddComaToResult(""+new BigDecimal(exp.evaluateIntern(memoryValue+"+"+mathExprResult)));
                    subStrLength =0;

                }else if(indicator.equalsIgnoreCase("(M-)")){
                    memoryValue = memoryValue +"-"+ mathExprResult;
                    memoryValue = AddComaToResult(""+new BigDecimal(exp.evaluateIntern(memoryValue+"-"+mathExprResult)));
                    subStrLength =0;
                }

                // When the cursor was at the end, the result starts on a new line, so "2+3"
                // becomes "2+3\n=5\n". Otherwise "=result" is appended directly. Either way the
                // cursor moves to the end.
                if (subStrLength == strLength && StrContainOperator(strToEvaluate)) {
                    Log.d("*******",mathExprResult);
                    editText.getText().insert(editText.length(), "\n=" +mathExprResult + indicator+"\n");
                    editText.setSelection(editText.length());
                } else {
                    Log.d("=======",mathExprResult);
                    editText.getText().insert(editText.length(), "=" +mathExprResult + indicator+"\n");
                    editText.setSelection(editText.length());
                }

            }


        } catch (Exception e) {
            // Only a parser message about mismatched parentheses is shown to the user, as its own
            // "=" line at the cursor. fix removes that phrase if it is later read back as input.
            if (e.getMessage().contains("Mismatched parentheses")){
                editText.getText().insert(editText.getSelectionStart(),"\n=Mismatched parentheses\n");
            }
            Log.d("strToEvaluate>>>",strToEvaluate);
            Log.d("Exception", "Exception has been thrown***********"+e.getMessage());

        }
        // Moves the cursor to the end so the next key and the next split work on the newest line.
        editText.setSelection(editText.length()); //set position for next value



    }

    /**
     * Expands percentages in text already passed through fix, where each "N%" reads "N*0.01%".
     * "A+N*0.01%" becomes "A+N*0.01*A", so "200+10%" gives 200+20 = 220. Only one operator kind is
     * handled: "+" if the text has any, otherwise "-". With neither, the marker is just removed,
     * so "50*10%" becomes "50*10*0.01" = 5.
     */
    private String CheckForPercentageSign(String str){
        String newStr = str;
        //if percentage sign found -> process
        if (str.contains("%")) {
            //if operator +
            if (str.contains("+")) {//check only for + sign
                //find substring contains + sign
                System.out.println("before:" + str);
                // The dot in "0.01" is unescaped, so it matches any character. Digits and decimal
                // points are allowed around the operator, so "2.5+10%" takes 10% of 2.5.
                Pattern MY_PATTERN = Pattern.compile("[0-9.]*(\\+)[0-9.]*(\\*0.01%)");
                Matcher m = MY_PATTERN.matcher(str);
                // Matching runs on the original str, while replacements build up in newStr.
                while (m.find()) {
                    String oldStr = m.group(0);
                    // The part before the operator is the base. Because the pattern allows only
                    // digits and points before the operator, the base is the number right before
                    // it.
                    String s = m.group(0).replace("+", "@");
                    String[] myArray = s.split("@");
                    String num = myArray[0];
                    myArray = ReplacyByEqual(num).split("=");
                    num = myArray[myArray.length - 1];
                    s = s.replace("@", "+");
                    // The "%" marker becomes "*base", which turns N percent into N*0.01 of the
                    // base.
                    s = s.replace("%", "*" + num);
                    // Each match is rewritten into newStr, so several percentages all keep theirs.
                    newStr = newStr.replace(oldStr, s);
                }
                System.out.println("After:" + str);

            } else if (str.contains("-")) {
                //find substring contains - sign
                System.out.println("before:" + str);
                Pattern MY_PATTERN = Pattern.compile("[0-9.]*(\\-)[0-9.]*(\\*0.01%)");
                Matcher m = MY_PATTERN.matcher(str);
                // Works like the plus branch for subtraction: "5-10%" becomes "5-10*0.01*5", which
                // is 4.5.
                while (m.find()) {
                    String oldStr = m.group(0);
                    String s = m.group(0).replace("-", "@");
                    String[] myArray = s.split("@");
                    String num = myArray[0];
                    myArray = ReplacyByEqual(num).split("=");
                    num = myArray[myArray.length - 1];
                    s = s.replace("@", "-");
                    s = s.replace("%", "*" + num);
                    newStr = newStr.replace(oldStr, s);
                }
                System.out.println("After:" + str);
            } else {
                newStr = str.replace("%","");
            }

        }
        return newStr;
    }

    /**
     * Formats a numeric string with grouping commas and up to seven decimals, such as "1353"
     * giving "1,353". The input is first passed through fix, so an already grouped value like
     * "1,353" can be formatted again. A blank input is returned as is, and any exception yields
     * "". The separators follow the default locale.
     */
    private String AddComaToResult(String str){
        Log.d("AddComm Str",str);
        MathParserRecursive exp = new MathParserRecursive();
        // if 1353 -> 1,353
        String getResult = "";
        DecimalFormat df = new DecimalFormat("###,##0.#######");
        try{
            if (str.trim().length() >0) {
                String s1 = fix(str);
                // "0.0" is returned unchanged instead of being formatted.
                if (s1.equalsIgnoreCase("0.0")) {
                    getResult = "0.0";
                } else {
                    getResult = df.format(exp.evaluateIntern(s1));
                }
            } else {
                // can't add comma to "" return ""
                getResult = str;
            }
        } catch (Exception e){

        }
        return getResult;
    }

    /**
     * Counts a leading minus as an operator, so "-5" counts as an expression for the preview and
     * for the equals key.
     */
    private boolean StrContainOperator(String str){
        return (str.contains("+") || str.contains("-") || str.contains("/") || str.contains("*"));
    }

    /**
     * Turns the field text into plain parser input. It removes labels and grouping commas, maps ×
     * and ÷ to * and /, and adds implicit multiplication, so "2(3)4" becomes "2*(3)*4". It puts 0
     * before bare points and marks percentages. An empty string makes substring(0,1) throw
     * StringIndexOutOfBoundsException.
     */
    private String fix(String str) {

        // check if string is valid and Fix it

        //-add 0 in front of "."

        //if mismatch persantheses found -> remove it
        if (str.contains("Mismatched parentheses")){
            str = str.replace("Mismatched parentheses","");
        }
        //if other char is found -> remove it
        if (str.contains(",")) {
            // Removes the grouping commas added by AddComaToResult, so earlier results can be used
            // again as operands.
            str = str.replace(",", "");
        }
        if (str.contains("\u00d7")) {
            str = str.replace("\u00d7", "*");
        }
        if (str.contains("\u00f7")) {
            str = str.replace("\u00f7","/");
        }

        if (str.contains("(M+)")) {
            str = str.replace("(M+)", "");
        }
        if (str.contains("(M-)")) {
            str = str.replace("(M-)", "");
        }
        // Status texts the tape may contain are turned into 0 so that a line holding one can still
        // be evaluated.
        if (str.contains("Invalid input.")) {
            str = str.replace("Invalid input.", "0");
        }
        if (str.contains("Memory Cleared.")) {
            str = str.replace("Memory Cleared.", "0");
        }
        if (str.contains("null")) {
            str = str.replace("null", "0");
        }

        //insert implicit multiplication around parentheses
        if (str.contains(")(")) {//(1)(2)
            // The ")(" rule must run before the digit rules; each digit rule uses replace, so
            // every place it occurs is changed.
            str = str.replace(")(", ")*(");
        }
        if (str.contains("0(")) {
            str = str.replace("0(", "0*(");
        }
        if (str.contains("1(")) {
            str = str.replace("1(", "1*(");
        }
        if (str.contains("2(")) {
            str = str.replace("2(", "2*(");
        }
        if (str.contains("3(")) {
            str = str.replace("3(", "3*(");
        }
        if (str.contains("4(")) {
            str = str.replace("4(", "4*(");
        }
        if (str.contains("5(")) {
            str = str.replace("5(", "5*(");
        }
        if (str.contains("6(")) {
            str = str.replace("6(", "6*(");
        }
        if (str.contains("7(")) {
            str = str.replace("7(", "7*(");
        }
        if (str.contains("8(")) {
            str = str.replace("8(", "8*(");
        }
        if (str.contains("9(")) {
            str = str.replace("9(", "9*(");
        }

        if (str.contains(")0")) {//  (1)0
            str = str.replace(")0", ")*0");
        }
        if (str.contains(")1")) {//  (1)1
            str = str.replace(")1", ")*1");
        }
        if (str.contains(")2")) {//  (1)2
            str = str.replace(")2", ")*2");
        }if (str.contains(")3")) {//  (1)3
            str = str.replace(")3", ")*3");
        }if (str.contains(")4")) {//  (1)4
            str = str.replace(")4", ")*4");
        }if (str.contains(")5")) {//  (1)5
            str = str.replace(")5", ")*5");
        }if (str.contains(")6")) {//  (1)6
            str = str.replace(")6", ")*6");
        }if (str.contains(")7")) {//  (1)7
            str = str.replace(")7", ")*7");
        }if (str.contains(")8")) {//  (1)8
            str = str.replace(")8", ")*8");
        }if (str.contains(")9")) {//  (1)9
            str = str.replace(")9", ")*9");
        }
        // A point right after an operator gets a leading 0, so "2*.5" becomes "2*0.5". A point at
        // the very start is handled at the end of this method.
        if (str.contains("*.")) {
            str = str.replace("*.", "*0.");
        }
        if (str.contains("/.")) {
            str = str.replace("/.", "/0.");
        }
        if (str.contains("+.")) {
            str = str.replace("+.", "+0.");
        }if (str.contains("-.")) {
            str = str.replace("-.", "-0.");
        }

        //take care of percentage (%)
        if (str.contains("%")){
            // The "%" marker is kept after "*0.01" so CheckForPercentageSign can find each
            // percentage. Callers remove the marker afterwards.
            str = str.replace("%","*0.01%");
        }

        //if under 1 -> add 0 in front.
        if (str.substring(0,1).equalsIgnoreCase(".")){
            // ".5" becomes "0.5".
            str = "0."+str.substring(1,str.length());
            Log.d("str.",str);
        }

        return str;
    }


}
