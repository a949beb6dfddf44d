/*
 * Builds the drawing-tool actions, each pairing an icon with a prototype component; the actions
 * can be put into a menu or enabled and disabled together.
 */
package canvas;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

interface Palette {
	public static class Symbols {
		DrawPane draw;
		ActionRepository.AddSymbol[] symbols;

		/**
		 * Pairs entries by index, so ac needs at least as many elements as icon.
		 */
		private void makeSymbols(ImageIcon[] icon, AbstractComponent[] ac) {
			symbols = new ActionRepository.AddSymbol[icon.length];
			for (int i = 0; i < icon.length; i++) {
				symbols[i] = new ActionRepository.AddSymbol(draw, icon[i]);
				symbols[i].setSymbol(ac[i]);
			}
		}

		public Symbols(DrawPane d) {
			draw = d;

			// The connector icon is used twice, for a plain connector and one with a triangle end;
			// the polyline entry differs from the plain line only by its boolean flag.
			makeSymbols(new ImageIcon[] {
				IconRepository.LINE_ICON,
				IconRepository.ARROW_ICON,
				IconRepository.POLYLINE_ICON,
				IconRepository.RECT_ICON,
				IconRepository.OVAL_ICON,
				IconRepository.TEXT_ICON,
				IconRepository.RRECT_ICON,
				IconRepository.CONNECT_ICON,
				IconRepository.CONNECT_ICON,
			},
			new AbstractComponent[] {
				new LineRepository.Line(LineRepository.LineBase.NONE, false),
				new LineRepository.Line(LineRepository.LineBase.TRIANGLE, false),
				new LineRepository.Line(LineRepository.LineBase.NONE, true),
				new ShapeRepository.Rect(),
				new ShapeRepository.Oval(),
				new TextRepository.TextBox(),
				new ShapeRepository.RoundRect(),
				new LineRepository.Connector(),
				new LineRepository.Connector(LineRepository.LineBase.TRIANGLE, true),
			});
		}

		public void setSymbolsMenu(JMenu menu) {
			if (menu == null) return;

			for (int i = 0; i < symbols.length; i++) {
				if (symbols[i] != null) {
					menu.add(symbols[i]);
				}
			}
		}

		/**
		 * Returns the array held here, so callers share it.
		 */
		public Action[] getSymbolsAction() {
			return symbols;
		}

		public void enable(boolean enabled) {
			for (int i = 0; i < symbols.length; i++) {
				if (symbols[i] != null) {
					symbols[i].setEnabled(enabled);
				}
			}
		}
	}
}
