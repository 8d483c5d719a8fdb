/*
 * SurfaceView that renders either a text string bent along a circular arc or a scaled image into
 * an offscreen bitmap, then animates that bitmap on a background thread in one of nine modes.
 * surfaceCreated() starts run(), which calls renderFrame() about every 50 ms. renderFrame() locks
 * the surface canvas and dispatches on drawMode to drawFrame(), which masks or rotates textBitmap
 * using angle and offset fields advanced by step each frame. setText() and setDrawable() rebuild
 * textBitmap and reset those fields, and onSizeChanged() supplies the size, arc bounds and radius
 * they rely on, so nothing is drawn before the first layout. These fields are written by the
 * caller's thread and read by the draw thread.
 */
package com.cyleto.textfan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyleto.textfan.base.AppContext;
import com.cyleto.textfan.util.UnitConverter;

public class TextFanView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable 
{

	private SurfaceHolder holder;
	/**
	 * Volatile so the draw thread sees surfaceDestroyed() clearing it and leaves its loop.
	 */
	private volatile boolean running;

	private String text = "Hello Fan!";

	/**
	 * Surface canvas of the frame in progress. renderFrame() sets it and the drawing helpers read
	 * it, so those helpers only work when called from inside renderFrame().
	 */
	private Canvas canvas;

	/**
	 * angleA drives mode 5 and angleB drives mode 4; both are in degrees, where 0 points right and
	 * -90 points up.
	 */
	private float angleA = 0f;
	private float angleB = -90f;

	/**
	 * Start and sweep of the cut wedge in mode 2; mode 3 uses only sweepEnd.
	 */
	private float sweepStart = 0f;

	private float sweepEnd;

	/**
	 * Start angle of the content arc. For text it is chosen so the arc is centred on the top at
	 * -90.
	 */
	private float baseAngle = 0f;
	/**
	 * Current start angle for the clockwise modes. reverseRotation plays the same role for the
	 * counterclockwise ones.
	 */
	private float rotation = -100f;
	// 逆时针旋转使用
	private float reverseRotation = -450f;

	private Path path = new Path();

	/**
	 * Width of the ring cut in modes 6 and 7, grown by step each frame.
	 */
	private float textOffset = 0f;
	private float textWidth;
	private float textSize = 28f;

	private int textColor = Color.BLUE;

	private Paint paint = new Paint();
	private Bitmap textBitmap;

	private float viewWidth, viewHeight;
	private float sweepAngle;
	/**
	 * Radius used by the ring modes in text mode, taken from the arc bounds minus 10 px.
	 */
	private float baseRadius;
	private float outerRadius;
	private float innerRadius;
	private float textHeight;

	private RectF arcBounds;
	/**
	 * Amount added per frame in every mode, in degrees or pixels. At 50 ms frames, 2 per frame
	 * gives 40 per second.
	 */
	private float step = 2.0f;

	private Thread drawThread;
	// 切换绘制模式
	private int drawMode = 1;

	private boolean useText = true;
	// The drawable shown in image mode, drawn again when the view's size changes.
	private Drawable drawable;
	private Context context;

	public TextFanView(Context context) {
		this(context, null);
	}

	public TextFanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSLUCENT);

		// 设置画笔颜色
		paint.setColor(textColor);
		// 设置画笔字体样式
		paint.setTypeface(AppContext.getInstance().fontLoader.getTypeface());
		// 设置画笔大小
		paint.setTextSize(UnitConverter.toPx(context, textSize));
		// 设置画笔风格
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
	}

	// 扇形外环的环形切割
	private Bitmap sectorMask(float start, float sweep, Bitmap innerBitmap) {
		// Fills a pie wedge over the whole view, then draws innerBitmap with SRC_OUT, which keeps
		// source pixels only where the wedge is absent. The result is the content with that sector
		// cut out. A new view-sized bitmap is allocated on every call, so once per frame.
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		Bitmap bitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight,
				Config.ARGB_8888);
		Canvas mCanvas = new Canvas(bitmap);
		RectF oval = new RectF(0, 0, viewWidth, viewHeight);

		mCanvas.drawArc(oval, start, sweep, true, mPaint);

		mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OUT));
		mCanvas.drawBitmap(innerBitmap, 0, 0, mPaint);

		return bitmap;
	}

	// 扇形切割
	private Bitmap sectorCut(Bitmap sourceBitmap, float start, float sweep) {
		// Same wedge-and-SRC_OUT cut as sectorMask: the source is kept only outside the wedge.
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		Bitmap bitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight,
				Config.ARGB_8888);
		Canvas mCanvas = new Canvas(bitmap);
		RectF oval = new RectF(0, 0, viewWidth, viewHeight);

		mCanvas.drawArc(oval, start, sweep, true, mPaint);

		mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OUT));
		mCanvas.drawBitmap(sourceBitmap, 0, 0, mPaint);

		return bitmap;
	}

	// 环形切割
	private Bitmap ringMask(Bitmap innerBitmap, float radius,
			float crackExpand, String crackDirection) {
		// The stroked circle is centred on radius, so the erased band spans radius ±
		// crackExpand/2. With SRC_OUT the content is kept everywhere except that band.
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(crackExpand);

		Bitmap bitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight,
				Config.ARGB_8888);
		Canvas mCanvas = new Canvas(bitmap);

		mCanvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, mPaint);

		mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OUT));
		mCanvas.drawBitmap(innerBitmap, 0, 0, mPaint);

		return bitmap;
	}

	private void drawFrame(int type) {

		switch (type) {
		// 文字、内容图案
		case 1:
			canvas.drawBitmap(textBitmap, 0, 0, paint);
			break;
		// 扇形外环的环形切割
		case 2:
			// Start and sweep move by step in opposite directions, so the wedge's far edge stays
			// fixed while its near edge advances, uncovering the content from the start side.
			// Example: text with baseAngle -120 and sweep 60 gives a limit of -90 + 30 = -60,
			// reached after 30 frames, and then the wedge covers the arc again. In image mode the
			// limit is -90 + 180 = 90, one full turn from -270.
			if (sweepStart > -90f + Math.abs(baseAngle - (-90f))) {
				sweepStart = baseAngle;
				sweepEnd = sweepAngle;
			}
			sweepStart += step;
			sweepEnd -= step;

			canvas.drawBitmap(sectorMask(sweepStart, sweepEnd, textBitmap), 0,
					0, paint);
			break;
		// 扇形切割
		case 3:
			// The wedge is anchored at baseAngle and its sweep shrinks, so the content reappears
			// from the far end back toward the start. A negative sweep restarts it at the full
			// sweepAngle.
			if (sweepEnd < 0f) {
				sweepEnd = sweepAngle;
			}
			sweepEnd -= step;

			canvas.drawBitmap(sectorMask(baseAngle, sweepEnd, textBitmap), 0,
					0, paint);
			break;
		// 扇形一边无穿插 逆时针扇形外环的环形切割
		case 4:
			// The wedge spans from angleB to its mirror image about -90, so it grows symmetrically
			// from the top. Example: angleB -100 gives a sweep of 20, covering -100 to -80. It
			// restarts once angleB passes baseAngle.
			if (angleB < baseAngle) {
				angleB = -90f;
			}

			angleB -= step;

			canvas.drawBitmap(
					sectorCut(textBitmap, angleB,
							Math.abs(angleB - -90f) * 2), 0, 0, paint);
			break;
		// 扇形两边穿插切割
		case 5:
			// The mirrored wedge starts at its widest, at baseAngle, and narrows toward the top
			// until angleA passes -90. The initial values (0 in text mode, 90 in image mode)
			// exceed -90, so the first frame snaps to baseAngle.
			if (angleA > -90f) {
				angleA = baseAngle;
			}

			angleA += step;

			canvas.drawBitmap(
					sectorCut(textBitmap, angleA,
							Math.abs(angleA - -90f) * 2), 0, 0, paint);
			break;

		// 从内到外
		case 6:
			// A band centred on innerRadius widens until it reaches the limit and then restarts at
			// 0. Example: a textHeight of 30 gives a limit of (30 + 10) × 2 = 80 px. In image mode
			// the limit is 40% of the width.
			float outwardLimit;
			if (isTextMode()) {
				outwardLimit = (textHeight + 10f) * 2;
			} else {
				outwardLimit = viewWidth * 0.8f / 2;
			}
			if (textOffset > outwardLimit) {
				textOffset = 0f;
			}
			textOffset += step;
			canvas.drawBitmap(
					ringMask(textBitmap, innerRadius, textOffset, ""), 0f, 0f,
					paint);
			break;
		// 从外到内
		case 7:
			// Same as mode 6, but the band is centred on outerRadius, the outer edge of the
			// content.
			float inwardLimit;
			if (isTextMode()) {
				inwardLimit = (textHeight + 10f) * 2;
			} else {
				inwardLimit = viewWidth * 0.8f / 2;
			}
			if (textOffset > inwardLimit) {
				textOffset = 0f;
			}
			textOffset += step;
			canvas.drawBitmap(
					ringMask(textBitmap, outerRadius, textOffset, ""), 0f, 0f,
					paint);
			break;
		// 顺时针
		case 8:
			// Text mode moves the text along the arc, while image mode rotates the whole bitmap.
			if (isTextMode()) {
				drawTextClockwise();
			} else {
				rotateClockwise();
			}

			break;
		// 逆时针
		case 9:
			if (isTextMode()) {
				drawTextCounterClockwise();
			} else {
				rotateCounterClockwise();
			}
			break;
		}
	}

	/**
	 * Image-mode starting values: a full 360° sweep from -270, rotations at 0, and radii of a
	 * quarter and a half of 80% of the width, matching the scaled image from drawableToBitmap().
	 */
	private void resetAngles() {
		sweepAngle = 360f;
		baseAngle = -270f;
		angleA = 90f;
		angleB = -90f;
		sweepStart = -270f;
		sweepEnd = 360f;
		rotation = 0f;
		reverseRotation = 0f;

		innerRadius = (viewWidth * 0.8f) / 2 / 2;
		outerRadius = (viewWidth * 0.8f) / 2;
		textOffset = 0f;
	}

	/**
	 * Called on the draw thread while the surface canvas is locked. The frame is posted only after
	 * the sleep, so the screen holds its previous image for that time.
	 */
	private void pause(int millis) {
		try {
			Thread.sleep(millis);
			return;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Text-mode radii: the ring modes cut at baseRadius and at baseRadius plus one text line plus
	 * 10 px. drawTextOnArc() then sets the angle fields for the new text.
	 */
	private void resetForText()
	{
		baseAngle = 0f;
		angleA = 0f;
		angleB = -90f;
		innerRadius = baseRadius;
		outerRadius = baseRadius + textHeight + 10f;
		textOffset = 0f;
	}

	private void recreateBitmap() {
		// Before layout there is no size; onSizeChanged() makes the bitmap then.
		if (viewWidth == 0 || viewHeight == 0) {
			return;
		}
		// Destory Bitmap
		if (textBitmap != null && (!textBitmap.isRecycled())) {
			textBitmap.recycle();
		}
		// A new transparent, view-sized bitmap that setText() or setDrawable() then draws into.
		textBitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight,
				Config.ARGB_8888);
	}

	// 文字模式下的文字路径
	private void drawTextOnArc() {
		// Requires arcBounds and textBitmap, which exist only after onSizeChanged() has run with a
		// non-zero size; until then nothing is drawn.
		if (textBitmap == null) {
			return;
		}
		Canvas canvas = new Canvas(textBitmap);

		FontMetrics metrics = paint.getFontMetrics();

		// textWidth sets how many degrees the text occupies. textHeight feeds the ring radii and
		// the ring-mode limits.
		textWidth = paint.measureText(text);
		textHeight = metrics.descent - metrics.ascent;
		// Trims 15 px from each side of the font's ascent-to-descent height.
		textHeight -= 15f * 2;

		// The arc circle's diameter is 0.6 × width, so the sweep makes the arc length equal to the
		// text width. Example: 150 px of text on a 500 px view gives 150 / (0.6 × 500 × π) × 360 ≈
		// 57°.
		sweepAngle = (float) (textWidth / (0.6 * viewWidth * Math.PI) * 360);

		// Centres the text on the top: a 60° sweep runs from -120 to -60.
		baseAngle = -90f - sweepAngle / 2;

		rotation = baseAngle;
		reverseRotation = baseAngle;
		sweepStart = baseAngle;
		sweepEnd = sweepAngle;

		Path path = new Path();
		path.addArc(arcBounds, baseAngle, sweepAngle);
		canvas.drawTextOnPath(text, path, 0, 0, paint);
	}

	private void renderFrame() {
		try {
			// A failure anywhere in the frame skips the rest of it quietly. The finally block
			// still posts the canvas whenever one was locked, so the surface is not left locked.
			canvas = this.holder.lockCanvas();
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if (canvas == null)
				return;
			drawFrame(drawMode);
		} catch (Exception e) {
			return;
		} finally {
			if (canvas != null)
				this.holder.unlockCanvasAndPost(canvas);
		}
	}

	// 顺时针旋转
	private void rotateClockwise() {
		// Rotates the whole canvas about its centre and redraws the same bitmap. From 359° on, it
		// snaps back to 0 and holds for one second.
		canvas.rotate(rotation, viewWidth / 2f, viewHeight / 2f);
		canvas.drawBitmap(textBitmap, 0, 0, paint);
		if (rotation >= 359f) {
			rotation = 0f;
			pause(1000);
		}
		rotation += step;
	}

	// 逆时针旋转
	private void rotateCounterClockwise() {
		canvas.rotate(rotation, viewWidth / 2f, viewHeight / 2f);
		canvas.drawBitmap(textBitmap, 0, 0, paint);
		if (rotation <= -359f) {
			rotation = 0f;
			pause(1000);
		}
		rotation -= step;
	}

	// 顺时针滚动文字
	private void drawTextClockwise() {

		textWidth = paint.measureText(text);

		Path path = new Path();
		// The path starts at rotation with the fixed text sweep, so each frame slides the text
		// step degrees clockwise around the arc circle. After a turn past baseAngle + 360 it
		// restarts at baseAngle.
		path.addArc(arcBounds, rotation, sweepAngle);
		canvas.drawTextOnPath(text, path, 0, 0, paint);

		if (rotation > baseAngle + 360f) {
			rotation = baseAngle;
			pause(1000);
		}
		rotation += step;
	}
	
	// 逆时针滚动文字
	private void drawTextCounterClockwise() {

		textWidth = paint.measureText(text);

		Path path = new Path();
		// Mirror of drawTextClockwise: the start angle decreases, and it restarts after passing
		// baseAngle - 360.
		path.addArc(arcBounds, reverseRotation, sweepAngle);
		canvas.drawTextOnPath(text, path, 0, 0, paint);

		path.addArc(arcBounds, reverseRotation, sweepAngle);

		if (reverseRotation < baseAngle - 360f) {
			reverseRotation = baseAngle;
			pause(1000);
		}
		reverseRotation -= step;
	}

	/**
	 * Draws the drawable at its intrinsic size, scales each axis separately to 80% of the view,
	 * and centres it on a transparent, view-sized bitmap. Example: a 100×50 drawable on a 500×500
	 * view is scaled by 4 and 8 to 400×400 and placed at 50,50. Needs a positive intrinsic size
	 * and a laid-out view.
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {
		// 创建位图
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
						: Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 计算缩放比例
		float scaleWidth = viewWidth * 0.8f / width;
		float scaleHeight = viewHeight * 0.8f / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap centeredBitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight,
				Config.ARGB_8888);

		// 得到新的图片
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);

		Canvas centeredCanvas = new Canvas(centeredBitmap);

		// 居中显示
		centeredCanvas.drawBitmap(scaledBitmap, centeredBitmap.getWidth() / 2
				- scaledBitmap.getWidth() / 2, centeredBitmap.getHeight() / 2
				- scaledBitmap.getHeight() / 2, new Paint());
		return centeredBitmap;
	}

	// ---------------局部变化的方法------------------

	public void setDrawable(Drawable drawable, int mode) {

		// Before layout only the drawable and mode are stored. onSizeChanged() calls this method
		// again to build the bitmap once a size exists.
		useText = false;
		this.drawable = drawable;
		recreateBitmap();
		if (viewWidth > 0 && viewHeight > 0) {
			textBitmap = drawableToBitmap(drawable);
		}
		drawMode = mode;
		resetAngles();
	}

	public void setText(String textMsg, int mode) {

		// resetForText() sets the radii first, then drawTextOnArc() computes the angles for the
		// new text and draws it into the freshly cleared bitmap.
		useText = true;
		recreateBitmap();
		text = textMsg;
		drawMode = mode;
		resetForText();
		drawTextOnArc();
	}

	
	/**
	 * 当前绘制模式
	 * @return true 显示文字，false 显示图片
	 */
	public boolean isTextMode()
	{
		return useText;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Zero sizes are ignored, so the arc bounds and bitmap are never built without an area.
		if (w > 0 && h > 0) 
		{
			viewWidth = w;
			viewHeight = h;

			// 文字绘制区域
			arcBounds = new RectF(0.2f * viewWidth, 0.2f * viewHeight,
					0.8f * viewWidth, 0.8f * viewHeight);

			// 恢复初始Bitmap
			recreateBitmap();

			// 初始化不同模式变量
			baseRadius = (Math.min(arcBounds.width(), arcBounds.height())) / 2 - 10;

			// Rebuilds the content for the new size in whichever mode is active.
			if (isTextMode()) {
				drawTextOnArc();
			} else {
				setDrawable(drawable, drawMode);
			}
		}
	}

	@Override
	public void run() {
		long start;
		// Aims for 50 ms per frame, about 20 fps. Example: a frame that took 12 ms sleeps 38 ms,
		// while frames slower than 50 ms run back to back.
		while (running) {
			start = System.currentTimeMillis();
			renderFrame();
			long end = System.currentTimeMillis();
			if (end - start < 50) {
				try {
					Thread.sleep(50 - (end - start));
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param color
	 *            色值，例如全红：0xFFFF0000
	 */
	public void setTextColor(int color) {
		textColor = color;
		// Redrawing applies the new colour to text already placed in the bitmap.
		paint.setColor(color);
		// In image mode the text is not drawn over the image.
		if (isTextMode()) {
			drawTextOnArc();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// do nothing

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Starts a fresh thread for each new surface. surfaceDestroyed() waits for the old thread
		// to finish, so two threads never draw at once.
		running = true;
		this.drawThread = new Thread(this);
		this.drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Blocks the caller until the draw thread leaves its loop, which can take a frame plus any
		// one-second pause. This keeps drawing from reaching a surface that is gone.
		running = false;
		try {
			drawThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
