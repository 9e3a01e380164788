/*
 * A custom View that draws word-wrapped text with its own TextPaint. onMeasure builds a fresh
 * LineBreaker; measureWidth makes it split the text for the available width, and measureHeight
 * sizes the view from the resulting line count and font metrics. onDraw then draws the stored
 * lines top to bottom, cutting off with "..." when the text runs out of height. Because
 * mLineBreaker and mAscent are only set during measuring, onDraw relies on onMeasure having run
 * first. The text and size setters request a new layout because they change wrapping; the colour
 * setter only redraws.
 */
package com.lorsalix.android.queeryme.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lorsalix.android.queeryme.R;

import java.util.ArrayList;
import java.util.List;

public class TextLabel extends View {
   private TextPaint mTextPaint = new TextPaint();
   private String mText;
   private LineBreaker mLineBreaker;
   private int mAscent;

   public TextLabel(Context context, AttributeSet attrs) {
      super(context, attrs);

      // Reads the label's styled attributes, falling back to 12 px and opaque black; recycle hands
      // the TypedArray back to the system.
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextLabel);
      setText(a.getString(R.styleable.TextLabel_text));
      setTextSize(a.getDimension(R.styleable.TextLabel_textSize, 12.f));
      setTextColor(a.getColor(R.styleable.TextLabel_textColor, 0xff000000));
      a.recycle();

      mTextPaint.setAntiAlias(true);
      mTextPaint.setTextAlign(Paint.Align.LEFT);
   }

   /**
    * Code-only construction leaves mText null, so nothing is drawn until setText, and the size
    * stays at the TextPaint default.
    */
   public TextLabel(Context context) {
      super(context);
      mTextPaint.setAntiAlias(true);
      mTextPaint.setColor(0xff000000);
      mTextPaint.setTextAlign(Paint.Align.LEFT);
   }

   public void setText(String text) {
      mText = text;
      requestLayout();
      invalidate();
   }

   public void setTextSize(float size) {
      mTextPaint.setTextSize(size);
      requestLayout();
      invalidate();
   }

   public void setTextColor(int color) {
      mTextPaint.setColor(color);
      invalidate();
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Rebuilt on every measure so the lines match the current text and width; measureWidth must
      // run before measureHeight, which reads the lines it fills.
      mLineBreaker = new LineBreaker();
      int width;
      int height;

      //Measure Width
      width = measureWidth(widthMeasureSpec);

      //Measure Height
      height = measureHeight(heightMeasureSpec);

      //MUST CALL THIS
      setMeasuredDimension(width, height);
   }

   private int measureWidth(int measureSpec) {
      int result = 0;
      int specMode = MeasureSpec.getMode(measureSpec);
      int specSize = MeasureSpec.getSize(measureSpec);
      // Breaking runs in every mode because the height depends on the lines. Example: AT_MOST 300
      // with text needing 180 px including padding gives 180.
      int measuredSize = breakWidth(specSize);

      switch (specMode) {
      case MeasureSpec.EXACTLY:
         //The parent has determined an exact size for the child.
         result = specSize;
         break;
      case MeasureSpec.AT_MOST:
         //The child can be as large as it wants up to the specified size.
         result = Math.min(measuredSize, specSize);
         break;
      case MeasureSpec.UNSPECIFIED:
         //The parent has not imposed any constraint on the child.
         result = measuredSize;
      default:
         break;
      }
      return result;
   }

   private int measureHeight(int measureSpec) {
      int specMode = MeasureSpec.getMode(measureSpec);
      int specSize = MeasureSpec.getSize(measureSpec);
      int result;
      // ascent is negative, measured upward from the baseline, so -mAscent plus descent is one
      // line's height.
      mAscent = (int) mTextPaint.ascent();
      if (specMode == MeasureSpec.EXACTLY) {
         //We were told how big to be
         result = specSize;
      } else {
         //Measure the text
         int numLines = mLineBreaker.getLines().size();
         // The cast truncates the line height before multiplying: ascent -11.3 becomes -11, and 11
         // plus descent 2.9 gives 13 px per line, so 3 lines with 4 px top and bottom padding give
         // 47.
         result = (int) (-mAscent + mTextPaint.descent()) * numLines + getPaddingTop() + getPaddingBottom();
         if (specMode == MeasureSpec.AT_MOST) {
            //Respect AT_MOST value if that was what is called for by measureSpec
            result = Math.min(result, specSize);
         }
      }
      return result;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      String line;
      List<String> lines = mLineBreaker.getLines();
      float x = getPaddingLeft();
      // The first baseline sits one ascent below the top padding so the tallest glyphs start at
      // the padding edge.
      float y = getPaddingTop() + -mAscent;

      for (int i = 0; i < lines.size(); i++) {
         line = lines.get(i);
         // If one more line below this one would pass the measured height and more lines remain,
         // the last three characters of this line are replaced with "..." to show the text was
         // cut.
         if (-mAscent + mTextPaint.descent() + y > getMeasuredHeight() && lines.size() - 1 > i) {
            //We've run out of room in the TextView. Add '...'
            line = line.substring(0, Math.max(0, line.length() - 3));
            line = line + "...";
         }
         canvas.drawText(line, x, y, mTextPaint);
         y += -mAscent + mTextPaint.descent();
         // Stops once the next baseline lies past the measured height, leaving later lines
         // undrawn.
         if (y > getMeasuredHeight()) {
            break;
         }
      }
   }

   /**
    * Breaks within the width left after horizontal padding and adds the padding back; under
    * UNSPECIFIED the size is usually 0, which drives the breaker into one-line mode.
    */
   private int breakWidth(int availableWidth) {
      int widthUsed = (int) mLineBreaker.breakText(mText, availableWidth - getPaddingLeft() - getPaddingRight(), mTextPaint);
      return getPaddingLeft() + widthUsed + getPaddingRight();
   }

   /**
    * mStart and mEnd are character offsets of the current line within the input, lengthThisLine is
    * that line's pixel width, and mWidth is the widest line kept.
    */
   private static class LineBreaker {
      float mWidth = 0;
      int mStart = 0;
      int mEnd = 0;
      float lengthThisLine = 0;
      private ArrayList<String> mLines = new ArrayList<String>();

      public LineBreaker() {
      }

      private void addLine(String line) {
         // Moves past the line and the single space that separated it from the next word; lines
         // that are blank after trimming are dropped and do not count toward the width.
         mStart += line.length() + 1;
         String s = line.trim();
         if (s.length() > 0) {
            mLines.add(s);
            mWidth = Math.max(mWidth, lengthThisLine);
         }
      }

      public synchronized float breakText(String input, int maxWidth, TextPaint tp) {
         float result = 0;
         mStart = 0;
         mEnd = 0;
         mLines.clear();
         mWidth = 0;
         if (input != null) {
            input.trim();
            // An unconstrained width (measured with size 0) keeps the text on one line.
            if (maxWidth <= 0) {
               lengthThisLine = tp.measureText(input);
               addLine(input);
            } else {
               // Greedy wrap: each line starts with one word and takes following words while the
               // width with the next word stays below maxWidth. Example at 10 px per char and
               // maxWidth 80: "one two" measures 70 and fits, adding "three" gives 130, so lines
               // are "one two" and "three". A word wider than maxWidth still gets a line of its
               // own.
               String[] words = input.split(" ");
               int i = 0;
               while (i < words.length) {
                  mEnd = mStart + words[i++].length();
                  int j = i;
                  //See how many words we can fit on this line
                  while (j < words.length && (lengthThisLine = tp.measureText(input, mStart, mEnd + words[j].length() + 1)) < maxWidth) {
                     mEnd += words[j++].length() + 1;
                  }
                  i = j;
                  //Trim this line and add it, measured as it is drawn
                  lengthThisLine = tp.measureText(input, mStart, mEnd);
                  addLine(input.substring(mStart, mEnd));
               }
            }
            result = mWidth;
         }
         return result;
      }

      /**
       * Returns the live list, which the next breakText clears and refills.
       */
      public List<String> getLines() {
         return mLines;
      }
   }

}
