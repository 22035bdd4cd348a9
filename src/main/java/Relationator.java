/*
 * Loads game records from Games.txt and draws them as labelled circles, each showing a similarity
 * percentage against the selected game. View 1 lays the games out in a grid. View 2 places them
 * around the selected game, closer when more similar. Each frame, draw recomputes cSim through
 * Interpreter.compareGames and then paints the games. mousePressed picks the selection from the
 * positions drawn last, and the key handlers set flags that handleVelocity turns into a pan offset
 * (gx, gy) added to every drawn position.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

import processing.core.PApplet;

public class Relationator extends PApplet {

  Interpreter IN;
  int viewMode = 0;
  ArrayList<Game> lis;
  boolean isA = false, isD = false, isW = false, isS = false;
  int rowSize = 3;
  /**
   * gx/gy is the accumulated pan offset and gax/gay the per-frame pan velocity; while a movement
   * key is held its axis is forced to ±spd.
   */
  int gx = 0, gy = 0, gax = 0, gay = 0, spd = 10;

  public void setup() {
    lis = new ArrayList<Game>();
    IN = new Interpreter();

    BufferedReader reader = createReader("Games.txt");
    String line = null;
    try {
      // Each record is four lines: a name, then the developer followed by systems, then view,
      // length and setting, then traits; a line of "*" between records is skipped.
      while ((line = reader.readLine()) != null) {
        if (!line.equals("*")) {
          String[] piecesA = split(line, ' ');
          line = reader.readLine();
          String[] piecesB = split(line, ' ');
          line = reader.readLine();
          String[] piecesC = split(line, ' ');
          line = reader.readLine();
          String[] piecesD = split(line, ' ');

          lis.add(new Game(piecesA[0], piecesB[0], piecesC[0], piecesC[1], piecesC[2]));
          for (int i = 1; i < piecesB.length; ++i) lis.get(lis.size()-1).addSystem(piecesB[i]);
          for (int i = 0; i < piecesD.length; ++i) lis.get(lis.size()-1).addTrait(piecesD[i]);
        }
      }
      reader.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Grid placement uses rowSize columns 200 px apart from a quarter of the window; with 700x700,
    // index 4 gives sx=1, sy=1, so px=py=175+200=375.
    int sx = 0, sy = 0;
    for (int s = 0; s < lis.size(); ++s) {
      if (sx >= rowSize) {
        sx = 0;
        ++sy;
      }
      lis.get(s).px = (width / 4) + (sx * 200);
      lis.get(s).py = (height / 4) + (sy * 200);
      ++sx;
    }
  }

  public void draw() {
    background(0);
    handleVelocity();

    if (viewMode == 0) {
      for (int i = 0; i < lis.size(); ++i) {
        if (lis.get(i).selected) {
          for (int j = 0; j < lis.size(); ++j) {
            // cSim is only refreshed while some game is selected, so with no selection the last
            // computed percentages stay on screen.
            lis.get(j).cSim = IN.compareGames(lis.get(i), lis.get(j));
          }
        }

        lis.get(i).displayA();
      }
    } else {

      int sel = -1;
      for (int b = 0; b < lis.size(); ++b) {
        if (lis.get(b).selected)  sel = b;
      }
      // With nothing selected, the first game becomes the centre.
      if (sel == -1) {
        lis.get(0).selected = true;
        sel = 0;
      }

      for (int k = 0; k < lis.size(); ++k) {
        float angle = map(k, 0, lis.size(), 0, 360);
        lis.get(k).cSim = IN.compareGames(lis.get(sel), lis.get(k));
        // Similarity 0 maps to a radius of width/2 and 1 maps to 0, so similar games sit near the
        // centre, at angles spread evenly by list index.
        float dist = map(lis.get(k).cSim, 0, 1, width / 2, 0);
        lis.get(k).displayB((dist * cos(radians(angle))) + (width / 2), (dist * sin(radians(angle))) + (height / 2));
      }

      // The selected game is drawn again at the centre, after the others, so it paints on top of
      // them.
      lis.get(sel).displayB(width / 2, height / 2);
    }
  }

  public void handleVelocity() {
    // Compound assignment truncates back to int, so 10 - 0.5 becomes 9 and -10 + 0.5 becomes -9, a
    // decay of one unit per frame.
    if (gax > 0) gax -= 0.5F;
    else if (gax < 0) gax += 0.5F;
    if (gay > 0) gay -= 0.5F;
    else if (gay < 0) gay += 0.5F;

    if (isD) gax = -spd;
    if (isA) gax = spd;
    if (isW) gay = spd;
    if (isS) gay = -spd;

    gx += gax;
    gy += gay;
  }

  public void mousePressed() {
    if (viewMode == 0) {
      for (int i = 0; i < lis.size(); ++i) {
        // The hit radius is s*3.5, half the drawn diameter s*7, measured against the position
        // shifted by the pan offset.
        float dist = sqrt(sq(mouseX-(lis.get(i).px)-gx)+sq(mouseY-(lis.get(i).py)-gy));
        if (dist < (lis.get(i).s)*3.5F)  lis.get(i).selected = true;
        else  lis.get(i).selected = false;
      }
    } else {
      for (int i = 0; i < lis.size(); ++i) {
        // bx/by come from the previous displayB call, so view 2 clicks test where games were last
        // drawn.
        float dist = sqrt(sq(mouseX-(lis.get(i).bx)-gx)+sq(mouseY-(lis.get(i).by)-gy));
        if (dist < (lis.get(i).s)*3.5F)  lis.get(i).selected = true;
        else  lis.get(i).selected = false;
      }
    }
  }

  public void keyPressed() {
    if (key == 'd') isD = true;
    if (key == 'w') isW = true;
    if (key == 'a') isA = true;
    if (key == 's') isS = true;

    if (key == '`') exit();

    if (key == '1') viewMode = 0;
    if (key == '2') viewMode = 1;
  }

  public void keyReleased() {
    if (key == 'd') isD = false;
    if (key == 'w') isW = false;
    if (key == 'a') isA = false;
    if (key == 's') isS = false;
  }

  class Game {
    String name;
    String developer;
    ArrayList<String> systems;
    String view;
    String gLength;
    String setting;
    ArrayList<String> traits;
    int px, py;
    float bx, by;
    int s;
    boolean selected;

    float cSim;//compared Similarity


    Game(String Name, String D, String V, String L, String S) {
      name = Name;
      developer = D;
      view = V;
      gLength = L;
      setting = S;

      systems = new ArrayList<String>();
      traits = new ArrayList<String>();
      s = name.length();
      selected = false;
      cSim = 0;
      // -100 keeps a game off screen in view-2 hit tests until displayB first places it.
      bx = -100;
      by = -100;
    }

    public void addSystem(String system) {
      systems.add(system);
    }

    public void addTrait(String trait) {
      traits.add(trait);
    }

    public void printData() {
      println(name);
      for (int i = 0; i < traits.size(); ++i) {
        print(traits.get(i)+" ");
      }
    }

    public void displayA() {
      if (selected) {
        fill(100);
        circle((px + gx), (py + gy), s * 7);
        fill(0);
        text(name, (px + gx) - (s*3.25F), py + gy);
      } else {
        fill(255);
        circle((px + gx), (py + gy), s * 7);
        fill(0);

        text(name, (px + gx) - (s*3.25F), py + gy);

        // View 1 rounds to a whole percent; displayB prints the raw float.
        float sim = round(cSim*100);
        text(sim + "%", (px + gx) - (s*1.5F), py + 20 + gy);
      }
    }

    public void displayB(float x, float y) {
      bx = x;
      by = y;

      stroke(255);
      // The link runs from the window centre, so the centred selected game gets a zero-length
      // line.
      line(width/2 + gx, height/2 + gy, bx + gx, by + gy);
      stroke(0);
      if (selected) {
        fill(100);
        circle((bx + gx), (by + gy), s * 7);
        fill(0);
        text(name, (bx + gx) - (s*3.25F), by + gy);
      } else {
        fill(255);
        circle((bx + gx), (by + gy), s * 7);
        fill(0);
        text(name, (bx + gx) - (s*3.25F), by + gy);
      }
      float sim = cSim*100;
      text(sim + "%", (bx + gx) - (s*1.5F), by + 20 + gy);
    }
  }

  class Interpreter {
    /**
     * The weights are developer .05, view .2, length .05 and setting .15. Systems add up to .05
     * and traits up to .5, each share divided by the larger list size. Example: traits [a,b] vs
     * [a,c,d] give one match, .5/3≈.167.
     */
    public float compareGames(Game g1, Game g2) {
      float am = 0;
      if (g1.developer.equals(g2.developer)) am += .05F;
      if (g1.view.equals(g2.view)) am += .2F;
      if (g1.gLength.equals(g2.gLength)) am += .05F;
      if (g1.setting.equals(g2.setting)) am += .15F;

      for (int i = 0; i < g1.systems.size(); ++i) {
        for (int j = 0; j < g2.systems.size(); ++j) {
          int mSize;
          if (g1.systems.size() > g2.systems.size())  mSize = g1.systems.size();
          else  mSize = g2.systems.size();
          // Every equal pair counts, so repeated entries add more than once.
          if (compareTrait(g1.systems.get(i), g2.systems.get(j)))  am += .05F/mSize;
        }
      }

      for (int i = 0; i < g1.traits.size(); ++i) {
        for (int j = 0; j < g2.traits.size(); ++j) {
          int mSize;
          if (g1.traits.size() > g2.traits.size())  mSize = g1.traits.size();
          else  mSize = g2.traits.size();
          if (compareTrait(g1.traits.get(i), g2.traits.get(j)))  am += .5F/mSize;
        }
      }

      return am;
    }

    public boolean compareTrait(String A, String B) {
      if (A.equals(B))  return true;
      return false;
    }
  }

  public void settings() {
    // The fixed 700x700 size supplies the width and height used by the layouts.
    size(700, 700);
  }

  static public void main(String[] passedArgs) {
    // The sketch class name goes first so PApplet.main can launch it, with any command-line
    // arguments appended after.
    String[] appletArgs = new String[] { "Relationator" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
