/*
 * Holds one tile map: it loads terrain, overlay, solidity, zones, objects and triggers from a
 * binary "/<id>.map" resource and dialogue entries from a text "/<id>.evt" resource. It answers
 * collision and zone queries in pixel coordinates and draws a window of up to 9 by 9 tiles. A
 * per-map step counter drives progress: talkTo changes the step, the party, other stages and
 * battles, while applyEvents marks in revealed which npc objects show at which step. Objects
 * hidden at the current step are neither drawn nor blocking. loadMap must run before queries or
 * drawing, and unloadMap sets the arrays back to null.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap   {            
     private int backdrop = 0;
     private int mapId = 0;
     private WorldMap game = null;         
     /**
      * Indexed [step][npc]: an object whose z is npc is drawn and blocks only while
      * revealed[step][npc] is true, so a step above 34 or an npc id above 14 overflows it.
      */
     private boolean[][] revealed = new boolean[35][15];     
     private int width = 0;
     private int height = 0;
     private int step = 0;   
     /**
      * Entries parsed from the .evt resource; at most 35 fit, and null slots are skipped by every
      * reader.
      */
     private ResourceEntry[] events = new ResourceEntry[35];  
     /**
      * Set by talkTo; applyPendingAdvance turns it into exactly one step increment, so the step
      * moves only when that method or resetEvents runs.
      */
     private boolean advancePending = false;     
     private int pixelWidth = 0;
     private int  pixelHeight = 0;
     private int arrivalDirection = 0;
     private byte[][] terrainTypes = null; 
     private byte[][] overlayTypes = null;
     private boolean[][] solidTiles = null;
     /**
      * Each Point holds a tile column and row in x and y, plus a z value: the zone type for zones,
      * the npc id for objects (-1 once removed), and for triggers a state that
      * clearTriggerInDirection sets to 0.
      */
     private Point[] zones = null;
     public Point[] objects = null;
     public Point[] triggers = null;
     private int startX = 0;
     private int startY = 0;
     private int exitX = 0;
     private int exitY = 0;             
     private Image tileset = null;
     /**
      * Changed only by scrollX and scrollY; drawMap takes its origin from its parameters instead.
      */
     private int offsetX = 0;
     private int offsetY = 0;
     private boolean encounters = false;

     public int getStartX() {
          return startX;
     }

     public int getStartY() {
          return startY;
     }

     public int getExitX() {
          return exitX;
     }

     public int getExitY() {
          return exitY;
     }
     
     /**
      * Only stores the owner and the id; loadMap and loadEventFile must be called before the map
      * is queried or drawn.
      */
     protected TileMap(WorldMap game, int mapId)  {        
          this.game = game;
          this.mapId = mapId;
     }
     
     /**
      * Takes a pixel position and returns true outside the map, on a solid tile, on a revealed
      * object or on any trigger, whatever its z. An exception, for example from arrays nulled by
      * unloadMap, is swallowed and keeps the last value of result, so a null solidTiles yields
      * false.
      */
     protected boolean isBlocked(int x, int y)  {                            
          boolean result = false;
              
          if (x < 0 || y < 0 || x >= pixelWidth || y >= pixelHeight)  {
              result = true;              
          }  else  {                                            
               // Example: pixel (40, 20) falls in column 2, row 1.
               int column = x / 16;
               int row = y / 16;              

               try  {                    
                   result = solidTiles[column][row];                                      
                   if (result == false)  {       
                       result = findObjectAt(new Point(x, y)) != -1 || findTriggerAt(new Point(x, y)) != -1;
                   }                                  
               }  catch (Exception e)  {    
               }
          }                                
          
          return result;
     }

     /**
      * True only when the pixel's tile matches a zone of type 1; if several zones share a tile,
      * the last one in the array decides.
      */
     protected boolean isInZone(int x, int y)  {                                       
          boolean result = false;              
                    
          if (x < 0 || y < 0 || x > pixelWidth || y > pixelHeight)  {
              result = false;
          } else  {                                            
               int column = x / 16;
               int row = y / 16;              

               for (int i = 0; i < zones.length; i++)  {                
                   if (zones[i].x == column && zones[i].y == row)  {
                       result = (zones[i].z == 1);                                          
                   }
               }
          }                                
          
          return result;
     }     


     protected void loadEventFile()  {         
         // Reads, for example, "/3.evt" for map 3, then reveals objects for the current step.
         parseEvents(GameGraphics.readStream(getClass().getResourceAsStream("/" + mapId + ".evt")));
          
         applyEvents();
     }   
     
     
     /**
      * Any pending step increment is applied before the entries are dropped; revealed keeps its
      * flags.
      */
     protected void resetEvents()  {  
         applyPendingAdvance();              
         events = new ResourceEntry[35];
     }
     
     
     protected void applyPendingAdvance()  {
         if (advancePending)  {
             advancePending =  false;
             step++;         
         }         
     }    
         
           
     /**
      * Each line must read npc|step|text, so "5|1|Hello" gives npc 5, step 1 and text "Hello". A
      * line without two bars or with non-numeric ids throws, and more than 35 lines overflow
      * events. Slots fill from index 0, so slots past the last line keep their earlier contents.
      */
     private void parseEvents(String value)  {
         Enumeration lines = GameGraphics.splitStringShifted(value, '\n');
         int pos = 0;
         int length = 0;
         int i = 0;                                  

         i = 0;
         while (lines.hasMoreElements())  {
             events[i] = new ResourceEntry();
             // Every parsed entry gets this map's id, so the map check in applyEvents passes for
             // all of them.
             events[i].mapId = mapId;                                                                                   
             value = lines.nextElement().toString();
             pos = 0;
             length = value.indexOf('|', pos);
             events[i].npc = Integer.parseInt(value.substring(pos, length));
             pos = length + 1;
             length = value.indexOf('|', pos);
             events[i].step = Integer.parseInt(value.substring(pos, length));
             events[i].text = value.substring(length + 1, value.length());
             i++;
         }         
     }    
     
     
     /**
      * Each entry at the current step reveals its npc for that step, and on map 0 such a match
      * also reveals npcs 0 to 5 for all 35 steps. Entries at step 0 reveal their npc at every
      * step. No flag is ever reset to false here.
      */
     protected void applyEvents()  {         
         for (int i = 0; i < events.length; i++)  {             
             if (events[i] != null && events[i].mapId == mapId && events[i].step == step)  {                 
                 revealed[events[i].step][events[i].npc] = true;
                 if (mapId == 0)  {
                     for (int x = 0; x < 35; x++)  {
                         for (int y = 0; y < 6; y++)  {
                             revealed[x][y] = true;
                         }
                     }
                 }                 
             }                               
             
             if (events[i] != null && events[i].step == 0)  {
                 for (int x = 0; x < 35; x++)  {
                     revealed[x][events[i].npc] = true;
                 }
             }
         }         
     }  
     
     
     /**
      * Converts the pixel point to a tile and takes the z of the last object there. It returns
      * that z only if the npc is revealed at the current step, and -1 otherwise; an object removed
      * by setObjectAt holds -1 and is never found.
      */
     protected int findObjectAt(Point point)  {          
         int result = -1;
         int column = point.x / 16;         
         int row = point.y / 16;
        
         for (int i = 0; i < objects.length; i++)  {             
             if (objects[i].x == column && objects[i].y == row)  {                 
                 result = objects[i].z;                 
             }
         }
         
         if (result != -1)  {             
             if (revealed[step][result] == false) {                 
                 result = -1;
             }
         }
         
         return result;
     }
     
     
     /**
      * Same tile lookup as findObjectAt but with no visibility check; returns the last matching
      * trigger's z, or -1 when the tile has no trigger.
      */
     protected int findTriggerAt(Point point)  {
         int result = -1;
         int column = point.x / 16;
         int row = point.y / 16;         
        
         for (int i = 0; i < triggers.length; i++)  {
             if (triggers[i].x == column && triggers[i].y == row)  {
                 result = triggers[i].z;                 
             }
         }
         
         return result;
     }
     
     
     /**
      * Direction 0 targets the tile above the player's tile, 1 below, 2 left and 3 right; any
      * other value targets the player's own tile. Each trigger there gets z 0, which drawMap shows
      * with frame 71 and which still blocks movement. The return value stays -1.
      */
     protected int clearTriggerInDirection(int playerX, int playerY, int direction)  {
         int result = -1;
         int column = playerX / 16;
         int row = playerY / 16;       
        
         if (direction == 0)  {
             row--;
         }
         else if (direction == 1)  {
             row++;
         }
         
         if (direction == 2)  {
             column--;
         }
         else if (direction == 3)  {
             column++;
         }
         
         for (int i = 0; i < triggers.length; i++)  {
             if (triggers[i].x == column && triggers[i].y == row)  {
                 triggers[i].z = 0;                 
             }
         }
         
         return result;
     }    


     /**
      * After this, queries and drawMap need a new loadMap call.
      */
     protected void unloadMap()  {                               
         terrainTypes = null;
         overlayTypes = null;
         solidTiles = null;
         zones = null;
         objects = null;
         triggers = null;
     } 

     /**
      * Reads, in fixed order: width and height as shorts; width*height terrain bytes with the
      * column index outermost; an overlay count and (short column, short row, byte) records;
      * width*height solidity booleans; then zone, object and trigger lists in the same
      * count-then-records form. An IOException is printed and leaves the arrays filled only up to
      * the failure.
      */
     protected void loadMap()  {
         DataInputStream dis = null;
         int x = 0;
         int y = 0;         
         short length = 0;          
         short objectIndex = 0;
         short column = 0;
         short row = 0;         
         byte layer = 0;
         byte type = 0;
         String filePath = "/" + mapId + ".map";
         
         
         try  {                                                                               
             dis = new DataInputStream(getClass().getResourceAsStream(filePath));
             width = dis.readShort();
             height = dis.readShort();
             // Example: a 20 by 15 tile map is 320 by 240 pixels; these bounds serve isBlocked,
             // isInZone and the getters.
             pixelWidth = width * 16;
             pixelHeight = height * 16;
             terrainTypes = new byte[width][height];             
             for (x = 0; x < width; x++)  {
                 for (y = 0; y < height; y++)  {
                     terrainTypes[x][y] = dis.readByte();                     
                 }
             }                          
             
             overlayTypes = new byte[width][height];
             for (x = 0; x < width; x++)  {
                 for (y = 0; y < height; y++)  {
                     // -1 means no overlay, and drawMap skips it; only tiles named in the overlay
                     // records get a layer.
                     overlayTypes[x][y] = -1;
                 }
             }
             
             length = dis.readShort();
             for (objectIndex = 0; objectIndex < length; objectIndex++)  {
                 column = dis.readShort();
                 row = dis.readShort();
                 layer = dis.readByte();                 
                 overlayTypes[column][row] = layer;                 
             }
             
             solidTiles = new boolean[width][height];
             for (x = 0; x < width; x++)  {
                 for (y = 0; y < height; y++)  {    
                     solidTiles[x][y] = dis.readBoolean();                          
                 }
             }                           
             
             length = dis.readShort();
             zones = new Point[length];
             for (objectIndex = 0; objectIndex < length; objectIndex++)  {
                 column = dis.readShort();
                 row = dis.readShort();                 
                 type = dis.readByte();                         
                 // Type 0 also sets the start and type 2 the exit, both in pixels (tile times 16);
                 // any other type leaves its slot null.
                 if (type == 1)  {
                     zones[objectIndex] = new Point(column, row, type);                      
                 }  else if (type == 0)  {
                     startX = column * 16;
                     startY = row * 16;
                     zones[objectIndex] = new Point(column, row, type);                      
                 }  else if (type == 2)  {
                     exitX = column * 16;
                     exitY = row * 16;
                     zones[objectIndex] = new Point(column, row, type);                      
                 }                
             }                 
             
             length = dis.readShort();
             objects = new Point[length];
             for (objectIndex = 0; objectIndex < length; objectIndex++)  {
                 column = dis.readShort();
                 row = dis.readShort();                 
                 layer = dis.readByte();                 
                 objects[objectIndex] = new Point(column, row, layer);                                   
             }
             
             length = dis.readShort();
             triggers = new Point[length];
             for (objectIndex = 0; objectIndex < length; objectIndex++)  {
                 column = dis.readShort();
                 row = dis.readShort();                 
                 layer = dis.readByte();                 
                 triggers[objectIndex] = new Point(column, row, layer);                                   
             }
         }  catch (IOException e)  {
             e.printStackTrace();
         }  finally  {
              try  {
                   dis.close();
              }  catch (IOException e)  {
                   e.printStackTrace();
              }
         }     
     }          
     
     
     /**
      * The offset moves only if the result stays within 0 to width*16-1, and a step that would
      * overshoot is dropped, not clamped. Example: with width 20, offset 310 plus 16 gives 326,
      * which is rejected, so the offset stays 310.
      */
     protected void scrollX(int dx)  {         
         int newVal = offsetX + dx;
         
         if (newVal >= 0 && newVal < (width * 16))  {
             offsetX = newVal;
         }         
     }
     
     
     protected void scrollY(int dy)  {         
         int newVal = offsetY + dy;
         
         if (newVal >= 0 && newVal < (height * 16))  {
             offsetY = newVal;
         }         
     }    
     
     /**
      * Draws with the map origin at screen pixel (x, y). Each cell gets terrain, then overlay,
      * then a trigger marker, then revealed objects, so later layers cover earlier ones.
      */
     protected void drawMap(Graphics g, int x, int y)  {                                               
          
          int i = 0;
          int j = 0;
          int k = 0;
          // These locals shadow the scroll fields, so only x and y set the drawing origin.
          int offsetX = 0;
          int offsetY = 0;
          int srcX = 0;
          int srcY = 0;
          int destX = 0;
          int destY = 0;
          int type = 0;      
          FrameInfo fi = null;
          
          GameGraphics.ensureImage(3);                            
          // Example: x = -40 gives first column 2 and a shift of -8, because Java's remainder
          // keeps the sign of x, so column 2 starts at -8 and column 3 at 8. If x exceeds 15 the
          // first column is negative, the loop condition fails at once and nothing is drawn.
          i = -x / 16;
          j = -y / 16;
          offsetX = x % 16;
          offsetY = y % 16;
                    
          
          // visible window of 9 x 9 tiles
          for (int m = i; m >= 0 && m < width && m < i + 9; m++)  {
               destX = offsetX + (16 * (m - i));
               
               for (int n = j; n >= 0 && n < height && n < j + 9; n++)  {      

                    //terrain                                                       
                    type = terrainTypes[m][n];                    
                    // Reset for each cell because the object loop below reassigns fi to sprite
                    // frames.
                    fi = GameGraphics.frames[3];
                    destY = offsetY + (16 * (n - j));
                    // Clipping to one cell lets the whole tileset be drawn shifted, so that only
                    // the chosen tile shows.
                    g.setClip(destX, destY, fi.width, fi.height);

                    if (type >= 0)  {                        
                        // The tileset is four tiles tall: type / 4 picks the column and type % 4
                        // the row, so type 9 takes the tile at pixel (32, 16). Negative types draw
                        // nothing.
                        k = type / 4;   
                        srcX = 16 * k;
                        k = type % 4;
                        srcY = 16 * k;
                        
                        // These writes change the shared frames[3] object, so other users of that
                        // frame see the last tile's offsets.
                        fi.offsetX = srcX;
                        fi.offsetY = srcY;
                        
                        try  {
                            g.drawImage(GameGraphics.images[fi.imageIndex], destX - fi.offsetX, destY - fi.offsetY, 0);    
                        } catch (Exception e)  {
                            e.printStackTrace();
                        }
                    }
                    
                    //overlay
                    type = overlayTypes[m][n];                    

                    if (type >= 0)  {                        
                        k = type / 4;   
                        srcX = 16 * k;
                        k = type % 4;
                        srcY = 16 * k;
                        
                        fi.offsetX = srcX;
                        fi.offsetY = srcY;
                        // This draw is not wrapped in a try, so an exception here ends the whole
                        // drawMap call.
                        g.drawImage(GameGraphics.images[fi.imageIndex], destX - fi.offsetX, destY - fi.offsetY, 0);                         
                    }
                                       
                    // The last trigger on this cell decides the marker: z of 1 or more draws frame
                    // 70, z 0 (a cleared trigger) draws frame 71, and a negative z or no trigger
                    // draws nothing.
                    int triggered = -1;
                    for (int t = 0; t < triggers.length; t++)  {                        
                         if (triggers[t].x == m && triggers[t].y == n)  {   
                              triggered = triggers[t].z;                            
                         }
                    }                    
                    
                    if (triggered >= 1)  {                      
                        GameGraphics.drawFrame(g, offsetX + (16 * (m - i)), offsetY + (16 * (n - j)), 70);
                    } else if (triggered == 0)  {
                        GameGraphics.drawFrame(g, offsetX + (16 * (m - i)), offsetY + (16 * (n - j)), 71);
                    }                                                
                    
                    // Objects revealed at the current step use frame 72 plus the npc id, aligned
                    // to the cell's bottom-right corner, so a 16 by 32 frame sits 16 pixels higher
                    // and stands on its tile.
                    for (int t = 0; t < objects.length; t++)  {                        
                         if (objects[t].x == m && objects[t].y == n)  {   
                              type = objects[t].z;
                             if (type >= 0 && revealed[step][type])  {                            
                                 fi = GameGraphics.frames[72 + type];    
                                 GameGraphics.drawFrame(g, offsetX + (16 * (m - i)) - fi.width + 16, offsetY + (16 * (n - j)) - fi.height + 16, 72 + type);                                    
                             }
                         }
                    }

               }               
          }           
 
     }                          
      

        
     protected int getPixelHeight()  {  
          return pixelHeight;         
     }               


     protected int getPixelWidth()  {  
           return pixelWidth;         
     }  
     
     protected boolean hasEncounters()  {
         return encounters;
     }
     
     
     protected void setEncounters(boolean value)  {
         encounters = value;
     }
     
     
     protected int getArrivalDirection()  {
         return arrivalDirection;
     }
     
     
     protected void setArrivalDirection(int value)  {         
         arrivalDirection = value;
     }    
          

     protected int getStep()  {         
         return step;         
     }
     
     
     protected int getMapId()  {         
         return mapId;         
     }    
     
    
     /**
      * Branches on map id, then current step, then npc id. Progress changes take three forms: the
      * step is set or incremented directly, advancePending is set so the step moves later, or
      * another stage's step is set through the owner. Each battle start first calls setState(3)
      * and setEnemyKinds on the game.
      */
     protected void talkTo(int npc)  {
         switch(mapId)  {
             case 0:
                 switch (step)  {
                     case 0:
                         switch (npc)  {
                             // Step 0 moves to 1 and unlock(1) is called on the owner; other npcs
                             // do nothing at this step.
                             case 5:       
                                 step++;
                                 game.unlock(1);
                                 break;
                          }  
                          break;
                          
                      case 1:
                         switch (npc)  {
                             case 5:        
                                 // Jumps from step 1 straight to 3 only when all five recruited
                                 // flags are set; otherwise the step stays at 1.
                                 QuestGame game1 = game.getGame();
                                 boolean[] recruited = game1.recruited;
                                 if (recruited[0] && recruited[1] && recruited[2] && recruited[3] && recruited[4])  {
                                     step = 3;
                                     game1.player.setState(1);
                                     game.getStage(1).setStep(10);
                                 }
                                break;
                             default:
                                 break;
                         }
                         // For npcs 0 to 4 at this step, talking only reassigns the party.
                         if (npc < 5)  {
                             game.getGame().assignToParty(npc);
                         }
                         break;
                          
                      // Steps 4 to 6 each advance by one when npc 5 is spoken to, and applyEvents
                      // then reveals the new step's objects.
                      case 4:
                      case 5:
                      case 6:
                         switch (npc)  {
                             case 5:                                       
                                 step++;
                                 applyEvents();
                                 break;
                             default:
                                 break;
                         }
                         if (npc < 5)  {
                             game.getGame().assignToParty(npc);
                         }                        
                         break;                    
                         
                     case 7:
                         // npc 12 starts a battle, sets z to -1 on the objects at tiles (1,3),
                         // (2,3) and (3,3), and moves to step 8. Step 8 repeats this for row 2,
                         // and step 9 with npc 11 clears (1,2) and (3,2). No applyEvents follows,
                         // so visibility at the new step comes only from entries already applied.
                         if (npc == 12)  {
                            QuestGame game1 = game.getGame();
                            game1.setState(3);
                            game1.subScreen.setEnemyKinds(1, 1, 1);                          
                            game1.subScreen.startBattle();
                            
                             setObjectAt(new Point(1, 3), (byte)-1);
                             setObjectAt(new Point(2, 3), (byte)-1);
                             setObjectAt(new Point(3, 3), (byte)-1);                             
                            
                            step++;                          
                         }
                        if (npc < 5)  {
                             game.getGame().assignToParty(npc);
                         }
                         break;                    
                         
                     case 8:
                         if (npc == 12)  {
                            QuestGame game1 = game.getGame();
                            game1.setState(3);
                            game1.subScreen.setEnemyKinds(1, 1, 1);                          
                            game1.subScreen.startBattle();
                            
                             setObjectAt(new Point(1, 2), (byte)-1);
                             setObjectAt(new Point(2, 2), (byte)-1);
                             setObjectAt(new Point(3, 2), (byte)-1);                             
                            
                            step++;                          
                         }
                        if (npc < 5)  {
                             game.getGame().assignToParty(npc);
                         }
                         break;      
                         
                     case 9:
                         switch (npc)  {
                             case 11:
                            QuestGame game1 = game.getGame();
                            game1.setState(3);
                            game1.subScreen.setEnemyKinds(1, 0, 1);                          
                            game1.subScreen.startBattle();
                            
                             setObjectAt(new Point(1, 2), (byte)-1);
                             setObjectAt(new Point(3, 2), (byte)-1);                             
                            
                            step++;                                     
                                 break;
                             default:
                                 break;
                         }
                        if (npc < 5)  {
                             game.getGame().assignToParty(npc);
                         }
                         break; 
                         
                    // Step 10 with npc 11 only sets game state 8, and this step never calls
                    // assignToParty.
                    case 10:
                         switch (npc)  {
                             case 11:        
                                 game.getGame().setState(8);
                                 break;
                             default:
                                 break;
                         }
                         break;                         
                          
                     // Steps 2 and 3, and any step above 10, land here and only handle party
                     // changes.
                     default:
                        if (npc < 5)  {
                             game.getGame().assignToParty(npc);
                         }
                         break;
                 }
                 break; 
             
             case 1:
                 switch (step)  {
                     // Recruiting npc 0 sets advancePending instead of incrementing, so the step
                     // becomes 2 only at the next applyPendingAdvance or resetEvents; talking
                     // again before that calls recruit(0) again.
                     case 1:
                         switch (npc)  {
                             case 0:                                       
                                 game.getGame().recruit(0);
                                 advancePending = true;
                                 break;
                             default:
                                 break;
                         }
                         break;                    
                         
                     case 2:
                         switch (npc)  {
                             case 1:                                       
                                 step++;
                                 applyEvents();
                                 break;
                             default:
                                 break;
                         }
                         break;                       
                         
                     case 3:
                         switch (npc)  {
                             case 1:                                       
                                 QuestGame game1 = game.getGame();
                                 // Progress happens only if the item is removed from the first
                                 // party member. Trace: step 3 becomes 4 here, applyEvents reveals
                                 // step 4 objects, and the pending flag later brings the step to 5
                                 // without another talk.
                                 if (game1.party[0].removeItem("Devil Spear", true))  {         
                                     game1.recruit(1);
                                     step++;
                                     applyEvents();
                                     game1.player.setState(1);
                                     game.getStage(2).step = 3;
                                     advancePending = true;
                                 }                                
                                 break;
                                 
                             case 6:                                       
                                 game.unlock(2);                                 
                                 break;
                                 
                             default:
                                 break;
                         }
                         break;
                         
                     case 6:
                         switch (npc)  {
                             case 2:                                       
                                 step++;
                                 applyEvents();
                                 break;
                             default:
                                 break;
                         }
                         break;                         
                         
                     case 7:
                         switch (npc)  {
                             case 2:                                       
                                 QuestGame game1 = game.getGame();
                                 // Same pattern as the Devil Spear branch: step 7 becomes 8 at
                                 // once and 9 at the next pending advance, and stage 2 is set to
                                 // step 5.
                                 if (game1.party[0].removeItem("Lying Mirror", true))  {         
                                     game1.recruit(2);
                                     step++;
                                     applyEvents();
                                     game1.player.setState(1);
                                     game.getStage(2).step = 5;
                                     advancePending = true;
                                 }
                                 break;
                                 
                             case 9:                                       
                                 game.unlock(3);                                 
                                 break;
                                 
                             default:
                                 break;
                         }
                         break;                         
                         
                     // Any npc at step 10 starts a battle and sets stage 0 to step 4 without
                     // changing this map's step, so each later talk starts another battle.
                     case 10:
                         game.getStage(0).setStep(4);           
                         QuestGame game1 = game.getGame(); 
                         game1.setState(3);
                         game1.subScreen.setEnemyKinds(1, 1, 1);             
                         game1.subScreen.startBattle();
                         break;

                     default:
                         break;
                 }
                 break;
                 
             case 2:                                                 
                 switch (step)  {
                     // Step 3 moves to 4 after starting the battle, with no applyEvents call.
                     case 3:
                         switch (npc)  {
                             case 3:                                       
                                 QuestGame game1 = game.getGame();
                                 game1.setState(3);
                                 game1.subScreen.setEnemyKinds(1, 1, 1);             
                                 game1.subScreen.startBattle();
                                 step++;
                                 break;
                             default:
                                 break;
                         }
                         break;                          
                         
                     case 4:
                         switch (npc)  {
                             // npc 3 recruits and sets advancePending, then control falls into
                             // step 5, whose npc 4 check cannot match npc 3. So the shared Gem
                             // Stone branch runs only for npc 4 at step 4 or 5.
                             case 3:                                     
                                 game.getGame().recruit(3);
                                 advancePending = true;        
                                 game.getStage(1).setStep(6);
                                 break;
                             default:
                                 break;
                         }
                         // falls through: steps 4 and 5 share the gem stone check
                         
                     case 5:                         
                         switch (npc)  {
                             case 4:     
                                 QuestGame game1 = game.getGame();
                                 // With a Gem Stone the step advances and the next objects are
                                 // revealed. Without one, world stage 3 gets a step that depends
                                 // on this map's step: 3 at steps 4 and 5, 5 at step 6, and 7 at
                                 // step 7.
                                 if (game1.party[0].removeItem("Gem Stone", true))  {         
                                     step++;
                                     applyEvents();
                                     game1.player.setState(1);                                    
                                 } else  {
                                     game1.world.getStage(3).setStep(3);                                 
                                 }
                                 break;
                             default:
                                 break;
                         }  
                         break;                                                                        
                          
                         
                     case 6:
                         switch (npc)  {
                             case 4:     
                                 QuestGame game1 = game.getGame();
                                 if (game1.party[0].removeItem("Gem Stone", true))  {         
                                     step++;
                                     applyEvents();
                                     game1.player.setState(1);                                    
                                 } else  {
                                     game1.world.getStage(3).setStep(5);                                 
                                 }
                                 break;
                             default:
                                 break;
                         }  
                         break;
                         
                     case 7:
                         switch (npc)  {
                             case 4:     
                                QuestGame game1 = game.getGame();
                                 if (game1.party[0].removeItem("Gem Stone", true))  {         
                                     // The last Gem Stone recruits npc 4 and sets world stage 3
                                     // back to step 3.
                                     game1.world.getStage(3).setStep(3);
                                     game1.recruit(4);
                                     step++;
                                     applyEvents();
                                     game1.player.setState(1);                                    
                                 } else  {
                                     game1.world.getStage(3).setStep(7);                                 
                                 }
                                 break;
                             default:
                                 break;
                         }     
                         break;                      
                         
                     default:
                         break;
                         
                 }
                 break;
                    
             // Map 3 ignores its step: npc 10 starts a battle with kinds (4, 4, 4) and removes the
             // object on the tile ahead of the player from the current stage, through
             // setObjectAtTile's pixel-to-tile conversion.
             case 3:
                 switch (npc)  {
                     case 10:                   
                         QuestGame game1 = game.getGame();
                         game1.setState(3);
                         game1.subScreen.setEnemyKinds(4, 4, 4);
                         game1.subScreen.startBattle();
                         game1.world.currentStage().setObjectAtTile(game1.player.getAheadPoint(), (byte)-1);
                         break;
                     default:
                         break;
                 } 
                 break;

             default:
                 break;
         }
     }    
    

     /**
      * Takes tile coordinates. It updates the z of the first object on that tile and stops; when
      * none is there it grows objects by one and appends an entry, so setting -1 on an empty tile
      * still adds a hidden record.
      */
     protected void setObjectAt(Point point, byte type)  {             
         int length = objects.length;
         int i = 0;
         int column = point.x;
         int row = point.y;
         
         for (; i < length; i++)  {
             if (objects[i].x == column && objects[i].y == row)  {                 
                 objects[i].z = type;
                 break;
             }
         }
         
         if (i == length)  {                       
             Point[] newPoints = new Point[length + 1];
             System.arraycopy(objects, 0, newPoints, 0, length);
             objects = newPoints;
             objects[length] = new Point(column, row,  type);
         }
     } 
     
     
     /**
      * Takes a pixel point, so (40, 20) becomes tile (2, 1).
      */
     protected void setObjectAtTile(Point tile, byte type)  {
         int column = tile.x / 16;
         int row = tile.y / 16;         
         setObjectAt(new Point(column, row), type);         
     }       
     
     
     /**
      * Returns the first entry's text for this npc at the given step, falls back to the npc's step
      * 0 text, and returns an empty string when neither exists. The map id is not checked.
      */
     protected String getEventText(int npc, int step)  {
         String result = "";         
                 
         for (int i = 0; i < events.length; i++)  {    
              if (events[i] != null && events[i].npc == npc && events[i].step == step)  {
                  result = events[i].text;
                  break;
              }
         }
         
         if (result == "")  {
            for (int i = 0; i < events.length; i++)  {    
                 if (events[i] != null && events[i].npc == npc && events[i].step == 0)  {
                     result = events[i].text;
                     break;
                 }
            }            
             
             return result;
         }

         return result; 
     }    
     
     
     protected void setBackdrop(int value)  {  
          backdrop = value;          
     }          
     
     
     protected int getBackdrop()  {  
          return backdrop;         
     }            
     
     
     /**
      * Sets the step without calling applyEvents or clearing advancePending, so the caller decides
      * when visibility is refreshed.
      */
     protected void setStep(int value)  {
         step = value;
     }    
          
}
