/*
 * Applies a JSON description of a rich push page to an already inflated view tree. setRichPush
 * parses the string as an object whose keys are view tags and hands each value to setupView. A
 * "global" element colors the main container and header block. Other elements find the view by tag
 * and, depending on type, set background, HTML text, text color, size, click and touch handlers,
 * or an image URL. parseColor turns the page's color strings into ints, falling back to white.
 * getParser builds an XmlResourceParser from compiled XML bytes by reflection, returning null when
 * that fails.
 */
package com.arellomobile.android.push.utils.rich;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.PushWebview;
import com.arellomobile.android.push.request.RequestManager;
import com.arellomobile.android.push.utils.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RichPushUtils
{
	private static int dpToPx(int dp, Context context)
	{
		// Density is fixed at 1, so the result equals the input (14 gives 14).
		// TextView.setTextSize(float) treats that number as scaled pixels.
		float density = 1;
		return (int) (dp * density);
	}

	public static XmlResourceParser getParser(byte[] data)
	{
		XmlResourceParser res = null;

		try
		{
			// Reflects on the non-public XmlBlock class: its byte[] constructor wraps the data and
			// newParser returns the parser. Each checked reflection failure is logged and leaves
			// res null.
			Class<?> xmlBlock = Class.forName("android.content.res.XmlBlock");
			Constructor<?> xmlBlockConst = xmlBlock.getConstructor(byte[].class);
			Object xmlBlockInst = xmlBlockConst.newInstance(data);
			Method m = xmlBlock.getDeclaredMethod("newParser");
			res = (XmlResourceParser) m.invoke(xmlBlockInst);
		}
		catch (ClassNotFoundException e)
		{
			Log.exception(e);
		}
		catch (NoSuchMethodException e)
		{
			Log.exception(e);
		}
		catch (IllegalAccessException e)
		{
			Log.exception(e);
		}
		catch (InvocationTargetException e)
		{
			Log.exception(e);
		}
		catch (InstantiationException e)
		{
			Log.exception(e);
		}

		return res;
	}

	public static int parseColor(String string)
	{
		int color = Color.WHITE;

		try
		{
			// Formats accepted: "#RRGGBB" and "#AARRGGBB" go straight to Color.parseColor. "#RGB"
			// and "#ARGB" have each digit doubled, so "#f80" becomes "#ff8800". Anything else is
			// read as "r,g,b,a" with alpha last, so "255,0,0,128" gives argb(128,255,0,0).
			if (string.startsWith("#") && (string.length() == 7 || string.length() == 9))
			{
				color = Color.parseColor(string);
			}
			else if (string.startsWith("#") && string.length() == 4)
			{
				char[] chars = string.toCharArray();
				String colorString = "#" + chars[1] + chars[1] + chars[2] + chars[2] + chars[3] + chars[3];
				color = Color.parseColor(colorString);
			}
			else if (string.startsWith("#") && string.length() == 5)
			{
				char[] chars = string.toCharArray();
				String colorString = "#" + chars[1] + chars[1] + chars[2] + chars[2] + chars[3] + chars[3] + chars[4] + chars[4];
				color = Color.parseColor(colorString);
			}
			else
			{
				String[] chars = string.split(",");
				color = Color.argb(Integer.parseInt(chars[3]), Integer.parseInt(chars[0]), Integer.parseInt(chars[1]), Integer.parseInt(chars[2]));
			}
		}
		catch (Exception e)
		{

		}

		return color;
	}

	public static void setRichPush(final PushWebview pushWebview, View view, String p)
	{
		try
		{
			JSONObject pushPage = new JSONObject(p);

			// A JSONException from the parse or from a value that is not an object is logged, and
			// the remaining keys are not applied.
			Iterator<String> iterator = pushPage.keys();

			while (iterator.hasNext())
			{
				String key = iterator.next();
				JSONObject pushObject = pushPage.getJSONObject(key);

				setupView(pushWebview, view, key, pushObject);
			}
		}
		catch (JSONException e)
		{
			Log.exception(e);
		}
	}

	@SuppressLint("NewApi")
	private static void setupView(final PushWebview pushWebview, View view, String key, JSONObject json) throws JSONException
	{
		// optString gives "" for a missing type, so such an element still gets its background but
		// matches no type-specific branch.
		String type = json.optString("type");
		if (type != null)
		{
			if (type.equalsIgnoreCase("global"))
			{
				// The global element ignores its own key, and the header is styled only if the
				// main container is found.
				View container = view.findViewWithTag("rich_push_element_main_container");
				if (container != null)
				{
					String background = json.optString("background");
					if (!TextUtils.isEmpty(background))
					{
						container.setBackgroundColor(parseColor(background));
					}

					View header = view.findViewWithTag("rich_push_element_header_block");
					if (header != null)
					{
						String headerBackground = json.optString("headerBackground");
						if (!TextUtils.isEmpty(headerBackground))
						{
							header.setBackgroundColor(parseColor(headerBackground));
						}
					}
				}
			}
			else
			{

				View elementView = view.findViewWithTag(key);
				if (elementView != null)
				{
					final String background = json.optString("background");
					if (!TextUtils.isEmpty(background))
					{
						elementView.setBackgroundColor(parseColor(background));
					}

					if (elementView instanceof TextView)
					{
						// A Button is also a TextView, but its "btn" type does not match here, so
						// buttons are handled only by the block below.
						if (type.equalsIgnoreCase("lineText") || type.equalsIgnoreCase("blockText"))
						{
							String content = json.optString("content");
							if (!TextUtils.isEmpty(content))
							{
								TextView contentTextView = (TextView) elementView;
								contentTextView.setText(Html.fromHtml(content));
								// For single-line views, newlines are stripped. Setting the plain
								// String also drops the spans that Html.fromHtml produced.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
								{
									if (contentTextView.getMaxLines() == 1)
									{
										String text = contentTextView.getText().toString();
										if (text.contains("\n"))
										{
											text = text.replace("\n", "");
											contentTextView.setText(text);
										}
									}
								}

							}

							String color = json.optString("color");
							if (!TextUtils.isEmpty(color))
							{
								((TextView) elementView).setTextColor(parseColor(color));
							}

							String fontSizeString = json.optString("fontSize");
							if (!TextUtils.isEmpty(fontSizeString))
							{
								// A non-numeric fontSize throws NumberFormatException, which
								// neither setupView nor setRichPush catches.
								Integer fontSize = Integer.parseInt(fontSizeString);
								if (fontSize.intValue() > 0)
								{
									((TextView) elementView).setTextSize(dpToPx(fontSize.intValue(), elementView.getContext()));
								}
							}
						}
					}

					if (elementView instanceof Button && type.equalsIgnoreCase("btn"))
					{
						final Button button = (Button) elementView;

						final String openUrl = json.optString("url");
						final String openJSON = json.optString("json");

						button.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Priority on click: open the URL, else pass the JSON to
								// PushManager, else finish the page. A value of "false" in any
								// case counts as absent.
								if (!TextUtils.isEmpty(openUrl) && !"false".equalsIgnoreCase(openUrl))
								{
									v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl)));
								}
								else if (!TextUtils.isEmpty(openJSON) && !"false".equalsIgnoreCase(openJSON))
								{
									PushManager pushManager = PushManager.getInstance(v.getContext());
									if (pushManager != null)
									{
										pushManager.performRichPageAction(openJSON);
									}
								}
								else
								{
									pushWebview.finish();
								}
							}
						});

						String content = json.optString("content");
						if (!TextUtils.isEmpty(content))
						{
							button.setText(Html.fromHtml(content));
						}

						String color = json.optString("color");
						if (!TextUtils.isEmpty(color))
						{
							button.setTextColor(parseColor(color));
						}

						String fontSizeString = json.optString("fontSize");
						if (!TextUtils.isEmpty(fontSizeString))
						{
							Integer fontSize = Integer.parseInt(fontSizeString);
							if (fontSize.intValue() > 0)
							{
								button.setTextSize(dpToPx(fontSize.intValue(), elementView.getContext()));
							}
						}

						String hoverString = json.optString("backgroundHover");
						if (!TextUtils.isEmpty(hoverString))
						{
							final int hoverColor = parseColor(hoverString);
							button.setOnTouchListener(new View.OnTouchListener()
							{
								@Override
								public boolean onTouch(View v, MotionEvent event)
								{
									switch (event.getAction())
									{
										case MotionEvent.ACTION_DOWN:
											setColorFilter(v, hoverColor);
											break;

										case MotionEvent.ACTION_MOVE:
											Rect rect = new Rect();
											v.getLocalVisibleRect(rect);
											// Dragging outside the visible bounds restores the
											// normal color before the finger lifts.
											if (!rect.contains((int) event.getX(), (int) event.getY()))
											{
												setColorFilter(v, null);
											}
											break;

										case MotionEvent.ACTION_UP:
										case MotionEvent.ACTION_CANCEL:
										case MotionEvent.ACTION_OUTSIDE:
											setColorFilter(v, null);
											break;
									}
									return false;
								}

								private void setColorFilter(View v, Integer color)
								{
									// Only null versus non-null matters: non-null always applies
									// hoverColor. Restoring re-parses the element's background
									// string; if none was given, parseColor("") yields white.
									if (color == null)
									{
										v.setBackgroundColor(parseColor(background));
									}
									else
									{
										v.setBackgroundColor(hoverColor);
									}

									Drawable drawable = v.getBackground();
									// Invalidates the background drawable just set so it is
									// redrawn with the new color.
									drawable.invalidateSelf();
								}
							});
						}
					}

					if (type.equalsIgnoreCase("img"))
					{
						String url = json.optString("url");
						if (elementView instanceof WebImageView)
						{
							if (!TextUtils.isEmpty(url))
							{
								// URLs starting with "/" are prefixed with the value from
								// RequestManager.getBseUrl, so "/img/a.png" becomes that base
								// followed by "/img/a.png".
								if (url.startsWith("/"))
								{
									String base = RequestManager.getBseUrl(pushWebview);
									url = base + url;
								}
								WebImageView webImageView = (WebImageView) elementView;
								webImageView.setImageUrl(url);
							}
						}
					}
				}
			}
		}
	}

}
