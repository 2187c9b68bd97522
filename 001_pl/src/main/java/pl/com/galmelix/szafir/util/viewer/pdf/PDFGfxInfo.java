package pl.com.galmelix.szafir.util.viewer.pdf;

import java.awt.Point;
import java.awt.image.BufferedImage;

import pl.com.galmelix.util.RectangleWrapper;

/**
 * Opis grafiki do umieszczenia na podpisie
 */
public class PDFGfxInfo
{

  /**
   * Pozycja edytora w oknie
   */
  public static enum EditorAppPosition
  {

    /**
     * Nine anchor points on a 3x3 grid, from top-left to bottom-right.
     */
    LeftTop, Top, RightTop, LeftCenter, Center, RightCenter, LeftBottom, Bottom, RightBottom
  };

  /**
   * Orientacja edytora
   */
  public static enum EditorOrientation
  {

    Horizontal, Vertical
  };

  /**
   * Wielkosc obszaru edytora
   */
  public static enum EditorAreaSize
  {

    Default, Minimum
  };


  /**
   * Numer strony
   */
  private int pageNumber = 1;

  /**
   * Sciezka do pliku z obrazem
   */
  private String imageFilePath = null;
  /**
   * Obraz
   */
  private BufferedImage image = null;


  /**
   * Tekst w GUI
   */
  private String text = null;

  /**
   * Wielkosc czcionki
   */
  private int fontSize = 4;


  /**
   * Obszar na grafike [skala: 100%] (moze byc null)
   */
  private RectangleWrapper gfxArea = null;

  /**
   * X lewej krawedzi obszaru PDF (Float.MIN_VALUE gdy nieustawiony)
   */
  private float itextAreaLeft = Float.MIN_VALUE;
  /**
   * Y dolnej krawedzi obszaru PDF (Float.MIN_VALUE gdy nieustawiony)
   */
  private float itextAreaBottom = Float.MIN_VALUE;
  /**
   * X prawej krawedzi obszaru PDF (Float.MIN_VALUE gdy nieustawiony)
   */
  private float itextAreaRight = Float.MIN_VALUE;
  /**
   * Y gornej krawedzi obszaru PDF (Float.MIN_VALUE gdy nieustawiony)
   */
  private float itextAreaTop = Float.MIN_VALUE;


  /**
   * Pozycja edytora (moze byc null)
   */
  private EditorAppPosition editorPosition = null;
  /**
   * Orientacja edytora
   */
  private EditorOrientation editorOrientation = EditorOrientation.Horizontal;
  /**
   * Rozmiar obszaru edytora
   */
  private EditorAreaSize editorAreaSize = EditorAreaSize.Default;

  /**
   * Odleglosc edytora od lewej (relatywnie) (moze byc null)
   */
  private Double editorDistanceFromLeft = null;
  /**
   * Odleglosc edytora od gory (relatywnie) (moze byc null)
   */
  private Double editorDistanceFromTop = null;
  /**
   * Szerokosc edytora (relatywnie) (moze byc null)
   */
  private Double editorAreaWidth = null;
  /**
   * Stosunek szerokosci do wysokosci edytora (moze byc null)
   */
  private Double editorAreaHeightRatio = null;


  /**
   * Zwraca numer strony
   *
   * @return
   */
  public int getPageNumber()
  {
    // Page numbers here start at 1, which is the default value.
    return pageNumber;
  }

  /**
   * Ustawia numer strony
   *
   * @param pageNumber
   */
  public void setPageNumber(int pageNumber)
  {
    // No range check is made. Any int is accepted.
    this.pageNumber = pageNumber;
  }

  /**
   * Zwraca sciezke do pliku z obrazem
   *
   * @return
   */
  public String getImageFilePath()
  {
    return imageFilePath;
  }

  /**
   * Ustawia sciezke do pliku z obrazem
   *
   * @param imageFilePath
   */
  public void setImageFilePath(String imageFilePath)
  {
    this.imageFilePath = imageFilePath;
  }

  /**
   * Zwraca obraz
   *
   * @return
   */
  public BufferedImage getImage()
  {
    return image;
  }

  /**
   * Ustawia obraz
   *
   * @param image
   */
  public void setImage(BufferedImage image)
  {
    this.image = image;
  }


  /**
   * Zwraca tekst
   *
   * @return
   */
  public String getText()
  {
    return text;
  }

  /**
   * Ustawia tekst
   *
   * @param text
   */
  public void setText(String text)
  {
    this.text = text;
  }

  /**
   * Zwraca wielkosc czcionki
   *
   * @return
   */
  public int getFontSize()
  {
    return fontSize;
  }

  /**
   * Ustawia wielkosc czcionki
   *
   * @param fontSize
   */
  public void setFontSize(int fontSize)
  {
    this.fontSize = fontSize;
  }


  /**
   * Zwraca obszar na ktorym znajduje sie grafika w skali 100%
   *
   * @return
   */
  public RectangleWrapper getGfxArea()
  {
    return gfxArea;
  }

  /**
   * Ustawia obszar na ktorym znajduje sie grafika
   *
   * @param gfxArea
   * @param documentLeftTopPoint
   * @param documentRightBottomPoint
   * @param scaling
   */
  public void setGfxArea(RectangleWrapper gfxArea, Point documentLeftTopPoint, Point documentRightBottomPoint, float scaling)
  {
    // The area is stored as given, including null. The page points and scaling are read only when
    // it is not null.
    this.gfxArea = gfxArea;
    if (gfxArea != null)
    {
      // ustal geometrie dla edytora
      int documentWidth = (int) ((documentRightBottomPoint.x - documentLeftTopPoint.x) / scaling);
      // The page size is divided by scaling to bring it back to 100% scale, matching gfxArea. The
      // int cast drops the fraction, so 301/2 gives 150.
      int documentHeight = (int) ((documentRightBottomPoint.y - documentLeftTopPoint.y) / scaling);
      // The four editor values are ratios relative to the page size at 100% scale. They are
      // recomputed only when gfxArea is not null. A null gfxArea keeps the earlier ratios.
      // Example: corners (100,50) and (700,850) with scaling 2 give width 300 and height 400. An
      // area at (30,40) sized 60x30 then gives fromLeft 0.1, fromTop 0.1, width 0.2 and ratio 2.0.
      editorDistanceFromLeft = gfxArea.getLeftTopPoint().getX() / documentWidth;
      editorDistanceFromTop = gfxArea.getLeftTopPoint().getY() / documentHeight;
      editorAreaWidth = (double) gfxArea.getWidth() / documentWidth;
      // This is width divided by height, even though the field name says height ratio. A 60x30
      // area gives 2.0.
      editorAreaHeightRatio = (double) gfxArea.getWidth() / gfxArea.getHeight();
    }
  }


  /**
   * Sprawdza czy grafika jest horyzontalna; zwraca prawde takze gdy obszar
   * nie jest ustawiony albo ma identyczne wymiary
   *
   * @return
   */
  public boolean isGfxHorizontal()
  {
    // Only a strictly taller area counts as vertical. A null area or a square area counts as
    // horizontal.
    if ((gfxArea != null) && (gfxArea.getWidth() < gfxArea.getHeight()))
      return false;
    else
      return true;
  }


  /**
   * Zwraca X obszaru (biblioteki iText)
   *
   * @return
   */
  public float getITextAreaLeft()
  {
    // Float.MIN_VALUE is the smallest positive float, not the most negative one. It marks this
    // edge as unset.
    return itextAreaLeft;
  }

  /**
   * Ustawia X obszaru (biblioteki iText)
   *
   * @param itextAreaLeft
   */
  public void setITextAreaLeft(float itextAreaLeft)
  {
    this.itextAreaLeft = itextAreaLeft;
  }

  /**
   * Zwraca Y obszaru (biblioteki iText)
   *
   * @return
   */
  public float getITextAreaBottom()
  {
    return itextAreaBottom;
  }

  /**
   * Ustawia Y obszaru (biblioteki iText)
   *
   * @param itextAreaBottom
   */
  public void setITextAreaBottom(float itextAreaBottom)
  {
    this.itextAreaBottom = itextAreaBottom;
  }

  /**
   * Zwraca X obszaru (biblioteki iText)
   *
   * @return
   */
  public float getITextAreaRight()
  {
    return itextAreaRight;
  }

  /**
   * Ustawia X obszaru (biblioteki iText)
   *
   * @param itextAreaRight
   */
  public void setITextAreaRight(float itextAreaRight)
  {
    this.itextAreaRight = itextAreaRight;
  }

  /**
   * Zwraca Y obszaru (biblioteki iText)
   *
   * @return
   */
  public float getITextAreaTop()
  {
    return itextAreaTop;
  }

  /**
   * Ustawia Y obszaru (biblioteki iText)
   *
   * @param itextAreaTop
   */
  public void setITextAreaTop(float itextAreaTop)
  {
    this.itextAreaTop = itextAreaTop;
  }


  /**
   * Zwraca pozycje edytora-aplikacji w oknie
   *
   * @return
   */
  public EditorAppPosition getEditorPosition()
  {
    // Returns null until a position is set, because no default is given.
    return editorPosition;
  }

  /**
   * Ustawia pozycje edytora-aplikacji w oknie
   *
   * @param editorPosition
   */
  public void setEditorPosition(EditorAppPosition editorPosition)
  {
    this.editorPosition = editorPosition;
  }

  /**
   * Zwraca orientacje
   *
   * @return
   */
  public EditorOrientation getEditorOrientation()
  {
    return editorOrientation;
  }

  /**
   * Ustawia orientacje
   *
   * @param editorOrientation
   */
  public void setEditorOrientation(EditorOrientation editorOrientation)
  {
    this.editorOrientation = editorOrientation;
  }

  /**
   * Zwraca rozmiar obszaru edytora
   *
   * @return
   */
  public EditorAreaSize getEditorAreaSize()
  {
    return editorAreaSize;
  }

  /**
   * Ustawia rozmiar obszaru edytora
   *
   * @param editorAreaSize
   */
  public void setEditorAreaSize(EditorAreaSize editorAreaSize)
  {
    this.editorAreaSize = editorAreaSize;
  }

  /**
   * Zwraca odleglosc edytora od lewej (relatywnie) (moze byc null)
   */
  public Double getEditorDistanceFromLeft()
  {
    // These ratios are null until setGfxArea gets a non-null area or they are set directly.
    return editorDistanceFromLeft;
  }

  /**
   * Ustawia odleglosc edytora od lewej (relatywnie) (moze byc null)
   *
   * @param editorDistanceFromLeft
   */
  public void setEditorDistanceFromLeft(Double editorDistanceFromLeft)
  {
    this.editorDistanceFromLeft = editorDistanceFromLeft;
  }

  /**
   * Zwraca odleglosc edytora od gory (relatywnie) (moze byc null)
   *
   * @return
   */
  public Double getEditorDistanceFromTop()
  {
    return editorDistanceFromTop;
  }

  /**
   * Ustawia odleglosc edytora od gory (relatywnie) (moze byc null)
   *
   * @param editorDistanceFromTop
   */
  public void setEditorDistanceFromTop(Double editorDistanceFromTop)
  {
    this.editorDistanceFromTop = editorDistanceFromTop;
  }

  /**
   * Zwraca szerokosc edytora (moze byc null)
   *
   * @return
   */
  public Double getEditorAreaWidth()
  {
    return editorAreaWidth;
  }

  /**
   * Ustawia szerokosc edytora (moze byc null)
   *
   * @param editorAreaWidth
   */
  public void setEditorAreaWidth(Double editorAreaWidth)
  {
    this.editorAreaWidth = editorAreaWidth;
  }

  /**
   * Zwraca stosunek szerokosci do wysokosci edytora (moze byc null)
   *
   * @return
   */
  public Double getEditorAreaHeightRatio()
  {
    return editorAreaHeightRatio;
  }

  /**
   * Ustawia stosunek szerokosci do wysokosci edytora (moze byc null)
   *
   * @param editorAreaHeightRatio
   */
  public void setEditorAreaHeightRatio(Double editorAreaHeightRatio)
  {
    this.editorAreaHeightRatio = editorAreaHeightRatio;
  }
}
