/*
 * Base for drawable figures: it tracks a horizontal flip flag alongside the inherited flip and
 * carries an optional data record. Copies keep both, and the properties dialog is locked to a
 * fixed aspect ratio before the inherited export runs.
 */
package canvas;

import metabolic.DataRepository;

/**
 * 要描绘的图形对象的抽象类，保存水平翻转状态和关联的数据
*/
public abstract class AbstractFigure extends AbstractComponent{
  protected boolean flipH = false;
  protected DataRepository.Base data = null;

  public DataRepository.Base getData() { return data; }
  public void setData(DataRepository.Base d) { data = d; }

  /**
   * The data reference is assigned, not copied, so a clone and its source share one record.
   */
  public Object clone() {
    AbstractFigure af = (AbstractFigure)super.clone();
    af.flipH = flipH;
    af.data = data;
    return af;
  }

  /**
   * The flag toggles on each call, so two flips leave isFlipped false again.
   */
  public void flip() {
    super.flip();
    flipH = !flipH;
  }
  public boolean isFlipped() { return flipH; }

  protected void exportProperties(PropertiesDialog pd) {
    pd.setFixedRatio(true);
    super.exportProperties(pd);
  }

}
