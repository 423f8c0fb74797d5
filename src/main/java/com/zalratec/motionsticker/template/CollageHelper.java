/*
 * Static helpers for collage templates. They size a two-column grid cell from the screen width,
 * write a DOM node back out as XML text, rasterize a drawable, and turn flat coordinate lists into
 * points and their average. They also read a stream into text, match a colour to the text palette,
 * and build the clip path of a photo slot. The clip path needs three steps in this order:
 * buildClipPath shrinks and shifts the polygon to leave a margin, computeInsetPoints pushes each
 * vertex inward by half the stroke width, and buildRoundedPath joins the result with straight
 * edges or rounded corners.
 */
package com.zalratec.motionsticker.template;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.imageeditor.Vector2;
import com.zalratec.motionsticker.utils.DoubleUtils;
import com.zalratec.motionsticker.utils.ScreenUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CollageHelper {

	public static Point getCollageSize(Activity activity, String type) {
		int height;
		
		// Half of the screen width left after a margin on each side, giving two cells per row;
		// e.g. a 1080 px screen with a 20 px margin gives (1080 - 40) / 2 = 520.
		int width = (ScreenUtils.getScreenWidth(activity) - activity.getResources().getDimensionPixelOffset(R.dimen.collage_grid_item_margin) * 2) / 2;
		
		// The 20 px is kept out of the aspect ratio and added back; for width 520 the 34 case
		// gives 500 * 3 / 4 + 20 = 395 and the default gives 500 * 16 / 9 + 20 = 908 after integer
		// truncation.
		switch (type) {
        case "collage_simple34":
            height = (width - 20) * 3 / 4 + 20;
            break;
		case "collage_simple11":
			height = width;
			break;
		// Any type not matched above takes the 16:9-based height, the same as collage_simple.
		case "collage_simple":
		default:
			height = (width - 20) * 16 / 9 + 20;
			break;
		}
		return new Point(width, height);
	}

	public static String nodeToString(Node node) {  
        StringBuffer sb = new StringBuffer();

        String name = node.getNodeName();


        // CDATA sections are the only '#'-named nodes that produce output; their raw value goes
        // between the CDATA markers.
        if (Node.CDATA_SECTION_NODE == node.getNodeType()) {
            String value = node.getNodeValue();
            return "<![CDATA[" + value + "]]>";  
        }  
        // 只处理元素节点，文本、注释等节点不予处理  
        if (name.startsWith("#"))
        {  
            // An empty string tells the child loop below that this node gave no markup.
            return "";  
        }  
  
        sb.append('<').append(name);  
        // 添加该元素的属性及属性值  
        NamedNodeMap attributes = node.getAttributes();  
        if (attributes != null) {  
            for (int i = 0; i < attributes.getLength(); i++) {  
                Node att = attributes.item(i);  
                sb.append(' ').append(att.getNodeName()).append("=\"")  
                        .append(att.getNodeValue()).append("\"");  
            }  
        }  
  
        // 遍历其子结点  
        NodeList children = node.getChildNodes();  
        // 无子结点则直接结束  
        if (children.getLength() == 0) {  
            // With no child nodes the element ends as a self-closing tag plus newline whenever its
            // text content is null or empty.
            String value = node.getTextContent(); // 注意需要获得文本值  

            if (value != null && !"".equals(value)) {  
                sb.append(value).append("</").append(name).append('>');
            } else {  
                sb.append("/>").append('\n');  
            }  
        } else  
        // 递归添加子结点  
        {  
            sb.append('>').append('\n');  
  
            // hasText turns true once any child yields markup, meaning an element or a CDATA
            // section; plain text children never set it.
            boolean hasText = false;  
            for (int i = 0; i < children.getLength(); i++) {  
                Node item = children.item(i);  
                String str = nodeToString(item);  
                if (!"".equals(str)) {  
                    sb.append(str);  
                    hasText = true;  
                }  
            }  
  
            // If no child gave markup, the node's whole text content is written instead, so
            // <a>hi</a> becomes "<a>", a newline, then "hi</a>"; text between child elements is
            // dropped.
            if (!hasText) {  
                String value = node.getTextContent();  
                if (value != null) {  
                    sb.append(value);  
                }  
            }  
  
            sb.append("</").append(name).append('>');  
        }  
  
        return sb.toString();  
    }  
	
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// An opaque drawable gets RGB_565, with no alpha and two bytes per pixel; any other
		// opacity keeps alpha with ARGB_8888.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		// Bounds are set to the intrinsic size before drawing so the drawable fills the whole
		// bitmap.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		
		return bitmap;
	}

	public static ArrayList<Point> toPointList(ArrayList<Integer> list) {
		if (list == null )
			return new ArrayList<Point>();
		
		// Values are read as x,y pairs and an odd count drops the last one, so [1, 2, 3, 4, 5]
		// gives (1,2) and (3,4).
		int length = list.size()/2;
		ArrayList<Point> points = new ArrayList<Point>();
		
		for (int i = 0; i < length; i++) {
			points.add(new Point(list.get(i*2), list.get(i*2+1)));
		}
		
		return points;
	}

	public static  Point getCenter(ArrayList<Point> list) {
		Point center = new Point(0, 0);
		
		for (int i = 0; i < list.size(); i++) {
			center.x += list.get(i).x;
			center.y += list.get(i).y;
		}
		
		// The integer average truncates, so (0,0) and (3,1) give (1,0); the list needs at least
		// one point because its size is the divisor.
		center.x /= list.size();
		center.y /= list.size();
		return center;
	}

	public static String readStreamToString(InputStream is) {
		StringBuilder builder = null;
		try {
			if (is != null) {
				builder = new StringBuilder();
				String line = "";
				// Uses the platform default charset; every line, the last one included, gets '\n'
				// appended.
				BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
				while ((line = buffer.readLine()) != null) {
					builder.append(line).append('\n');
				}
				// The stream is closed here only on success; a null stream or an IOException gives
				// null.
				is.close();
				return builder.toString();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;
	}



	public static int nearestPaletteIndex(int color) {

		double nearestDistance = 0;
		int index = 0;

		for(int i = 0; i< PlayCamResources.textColorPalette.length;i++) {
			int paletteColor = PlayCamResources.textColorPalette[i];
			// Squared RGB distance with alpha ignored; no square root is needed because only the
			// ordering matters.
			double distance = Math.pow(Color.red(color)-Color.red(paletteColor),2) + Math.pow(Color.green(color)-Color.green(paletteColor),2) +Math.pow(Color.blue(color)-Color.blue(paletteColor),2);
			// The first entry seeds the minimum and later ones win only when strictly closer, so
			// ties keep the earlier index.
			if(i == 0) {
				nearestDistance = distance;
			} else {
				if(nearestDistance > distance) {
					nearestDistance = distance;
					index = i;
				}
			}
		}

		return index;
	}


	public static Path buildClipPath(
			ArrayList<Point> lineList,
			Point center,
			Point scale,
			int width, int height,
			int clipMargin, int pathWidth, int radius) {

		int offset = pathWidth / 2 + clipMargin;
		int longSize,shortSize;

		if(height < width) {
			longSize = width;
			shortSize = height;
		} else {
			longSize = height;
			shortSize = width;
		}
		// ratio shrinks the short side by 2 * offset; e.g. width 400, height 300, pathWidth 10,
		// clipMargin 5 give offset 10, ratio 280 / 300 ≈ 0.933, offsetLong 13 and translation (13,
		// 10).
		float ratio = (shortSize - offset* 2*1.0f)/shortSize;
		int offsetLong = (int)((longSize - longSize *ratio) / 2.0f);
		int offsetShort = offset;
		// the longer side is centred, the shorter side is inset by the margin
		int translateX;
		int translateY;
		if(height < width) {
			translateX = offsetLong;
			translateY = offsetShort;
		} else {
			translateX = offsetShort;
			translateY = offsetLong;
		}

		Matrix matrix = new Matrix();
		ArrayList<Point> resultLineList = new ArrayList<Point>();

		matrix.reset();
		// Scale comes first and translation after, so the offsets are in output pixels and are not
		// scaled themselves.
		matrix.postScale(ratio,ratio);
		matrix.postTranslate(translateX,translateY);


		for(int i = 0; i <lineList.size(); i++) {
			if(lineList.get(i) == null) {
				continue;
			}
			resultLineList.add(Vector2.transformPoint(lineList.get(i), matrix));
		}

		Point resultCenter = Vector2.transformPoint(center,matrix);

		for(int i = 0; i < resultLineList.size(); i ++) {
			if(resultLineList.get(i) == null) {
				continue;
			}
			// scale acts as a shift, not a factor: its x and y are subtracted from every
			// transformed point and from the centre.
			resultLineList.get(i).offset(-scale.x,-scale.y);
		}
		resultCenter.offset(-scale.x, -scale.y);


		return buildRoundedPath(computeInsetPoints(resultLineList, resultCenter, pathWidth),radius);
	}

	/**
	 * Moves each vertex so both of its edges shift width/2 toward the centre, returning one corner
	 * per non-null input in input order; a null entry ends a ring, so the vertex before it pairs
	 * with entry 0.
	 */
	private static ArrayList<Point> computeInsetPoints(
			ArrayList<Point> points,
			Point center,
			int width) {

		ArrayList<Point> resultPoints = new ArrayList<Point>();

		for (int i = 0; i < points.size(); i++) {
			if(points.get(i) == null) {
				continue;
			}

			Point prevPoint = null;
			Point currentPoint = points.get(i);
			Point nextPoint;

			// The first vertex takes the last non-null entry as its previous neighbour, closing
			// the ring.
			if (i == 0 ) {
				for(int j = points.size()-1; j >= 0; j--) {
					if(points.get(j) == null) {
						continue;
					}
					prevPoint = points.get(j);
					break;
				}
			} else {
				prevPoint = points.get(i-1);
			}
			if (i == points.size()-1) {
				nextPoint =  points.get(0);
			} else if(points.get(i + 1) == null) {
				nextPoint = points.get(0);
			} else{
				nextPoint = points.get(i + 1);
			}

			// Each edge is written as a*x + b*y + B = 0 through the current vertex, with a =
			// 1/(dx) and b = -1/(dy) toward the neighbour and B chosen so the vertex satisfies it;
			// an axis-aligned edge makes a coefficient infinite, which the branches below avoid.
			float prevX = 1.0f/(prevPoint.x - currentPoint.x);
			float prevY = 1.0f/(currentPoint.y - prevPoint.y);
			float prevB = currentPoint.y*1.0f/(prevPoint.y - currentPoint.y) - currentPoint.x*1.0f/(prevPoint.x - currentPoint.x);
			float currentX = 1.0f/(nextPoint.x - currentPoint.x);
			float currentY = 1.0f/(currentPoint.y - nextPoint.y);
			float currentB = currentPoint.y*1.0f/(nextPoint.y - currentPoint.y) - currentPoint.x*1.0f/(nextPoint.x - currentPoint.x);

			// Point-to-line distance is |a*x + b*y + B| / sqrt(a² + b²), so moving the line by
			// width/2 changes its value by width/2 * sqrt(a² + b²); signWithTolerance at the
			// centre picks the side. width/2 is integer division, so 5 gives 2.
			float prevDiffsign =(float) (width/2*Math.sqrt(prevX*prevX + prevY*prevY)*DoubleUtils.signWithTolerance(center.x*prevX+center.y*prevY+prevB));
			float currentDiffsign =(float) (width/2*Math.sqrt(currentX*currentX + currentY*currentY)*DoubleUtils.signWithTolerance(center.x*currentX+center.y*currentY+currentB));

			float prevB2 = prevDiffsign - prevB;
			float currentB2 = currentDiffsign - currentB;

			float x = 0;
			float y = 0;

			// Axis-aligned edges are offset directly by width/2 toward the neighbours; e.g. corner
			// (0,0) with previous (0,100), next (100,0) and width 10 becomes (5,5).
			if (prevPoint.x == currentPoint.x) {
				if (nextPoint.x > currentPoint.x) {
					x = currentPoint.x + width/2;
				} else {
					x = currentPoint.x - width/2;
				}
				if (currentPoint.y == nextPoint.y) {
					if (prevPoint.y < currentPoint.y) {
						y = currentPoint.y - width/2;
					} else {
						y = currentPoint.y + width/2;
					}
				} else {
					y = (currentDiffsign - currentB - currentX * x) / currentY;
				}
			} else if (currentPoint.y == prevPoint.y) {
				if (nextPoint.y < currentPoint.y) {
					y = currentPoint.y - width/2;
				} else {
					y = currentPoint.y + width/2;
				}
				if (nextPoint.x == currentPoint.x) {
					if (prevPoint.x > currentPoint.x) {
						x = currentPoint.x + width/2;
					} else {
						x = currentPoint.x - width/2;
					}
				} else {
					x = (currentDiffsign - currentB - currentY * y) / currentX;
				}
			} else {
				if (nextPoint.x == currentPoint.x) {
					if (prevPoint.x > currentPoint.x) {
						x = currentPoint.x + width/2;
					} else {
						x = currentPoint.x - width/2;
					}
					y = (prevDiffsign - prevB - prevX * x) / prevY;
				} else {
					if (currentPoint.y == nextPoint.y) {
						if (prevPoint.y < currentPoint.y) {
							y = currentPoint.y - width/2;
						} else {
							y = currentPoint.y + width/2;
						}
						x = (prevDiffsign - prevB - prevY * y) / prevX;
					} else {
						// General case: both shifted lines are divided by their x coefficients and
						// subtracted to solve y, then x comes from the shifted previous edge.
						y = (currentB2/currentX-prevB2/prevX)/(currentY/currentX-prevY/prevX);
						x=(prevDiffsign-prevB - prevY * y) / prevX;
					}
				}
			}

			// Coordinates are truncated to int.
			resultPoints.add(new Point((int)x,(int)y));
		}

		return resultPoints;
	}

	/**
	 * With range above 0 each corner is cut back along both edges and replaced by a circular arc;
	 * the straight edges come from the line arcTo adds to reach each arc's start.
	 */
	private static Path buildRoundedPath(ArrayList<Point> points, int range) {
        ArrayList<Point> tempPoint = new ArrayList<Point>();
        ArrayList<Float> realR = new ArrayList<Float>();
        ArrayList<Vector2> vector = new ArrayList<Vector2>();
        ArrayList<Double> radius = new ArrayList<Double>();
        Path path = new Path();

        if(range == 0) {
            // 没有倒角
            for(int j=0; j<points.size(); j++) {
                if(j ==0 ) {
                    path.moveTo(points.get(j).x,points.get(j).y);
                } else {
                    path.lineTo(points.get(j).x,points.get(j).y);
                }
            }
            path.close();
        } else {
            // 含有倒角
            for (int i = 0; i < points.size(); i++) {
                if(points.get(i) != null) {
                    Point p = new Point();
                    Point q = new Point();
                    Point o = points.get(i);
                    Point point1 = null;
                    if (i == 0) {
                        for(int j = points.size()-1; j >= 0; j--) {
                            if(points.get(j) == null) {
                                continue;
                            }
                            point1 = points.get(j);
                            break;
                        }
                    } else {
                        point1 = points.get(i-1);
                    }

                    Point point2;
                    if(i == points.size() - 1) {
                        point2 = points.get(0);
                    } else if(points.get(i + 1) == null) {
                        point2 = points.get(0);
                    } else {
                        point2 = points.get(i + 1);
                    }
                    float distance1 = Vector2.distance(o, point1);
                    float distance2 = Vector2.distance(o, point2);
                    float minDistance;
                    if (distance1 < distance2)
                        minDistance = distance1;
                    else
                        minDistance = distance2;
                    // The cut is capped at half the shorter adjacent edge so two corners cannot
                    // overlap; range is lowered in place, so the smaller value also holds for
                    // later corners.
                    if (range > minDistance/2)
                        range = (int) minDistance/2;
                    // p and q lie range pixels from o toward the previous and next vertex; e.g. o
                    // (0,0), previous (0,100), next (100,0), range 10 give p (0,10) and q (10,0).
                    p.x = (int) (o.x + range * (point1.x - o.x)/distance1);
                    p.y = (int) (o.y + range * (point1.y - o.y)/distance1);
                    q.x = (int) (o.x + range * (point2.x - o.x)/distance2);
                    q.y = (int) (o.y + range * (point2.y - o.y)/distance2);

                    Vector2 k = Vector2.intersectionPoint(new Vector2(q), new Vector2(p), new Vector2(o));
                    float r = Vector2.distance(k, new Vector2(p));

                    // k from intersectionPoint is used as the arc's centre with radius r to p;
                    // angle1, from one unit right of k to p, becomes the start angle and angle2,
                    // from p to q, the sweep.
                    double angle1 = Vector2.angleDegrees(new Vector2(k.x+1,k.y), new Vector2(p), k);
                    double angle2 = Vector2.angleDegrees(new Vector2(p), new Vector2(q), k);
                    tempPoint.add(p);
                    tempPoint.add(q);
                    vector.add(k);
                    realR.add(r);
                    radius.add(angle1);
                    radius.add(angle2);
                }

                path.moveTo(tempPoint.get(0).x,tempPoint.get(0).y);
            }
            // Step i handles corner i/2: its p and q sit at tempPoint i and i+1, its start and
            // sweep at radius i and i+1.
            for (int i=0; i<radius.size();i+=2) {
                RectF mRect = new RectF(vector.get(i/2).x-realR.get(i/2), vector.get(i/2).y-realR.get(i/2), vector.get(i/2).x+realR.get(i/2), vector.get(i/2).y+realR.get(i/2));
                // The double angles are converted to float for arcTo.
                path.arcTo(mRect,Float.valueOf(radius.get(i).toString()).floatValue(),Float.valueOf(radius.get(i+1).toString()).floatValue());
                path.lineTo(tempPoint.get(i+1).x, tempPoint.get(i+1).y);
            }
            path.lineTo(tempPoint.get(0).x,tempPoint.get(0).y);
            path.close();
        }
        return path;
    }
}
