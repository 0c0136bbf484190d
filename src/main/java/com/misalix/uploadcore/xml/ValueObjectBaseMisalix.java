package com.misalix.uploadcore.xml;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;

import org.jdom.Element;

/**
 * Reflection helpers over the fields declared by the runtime class. Only toXML also walks the
 * superclasses.
 */
public abstract class ValueObjectBaseMisalix implements Serializable {

	private static final String IDENTATION_STRING = "    ";

	/**
	 * Método que actualiza los atributos de la clase con los contenidos de un atributo 
	 * que tenga las mismas claves.
	 * 
	 * @param objetoDato - Objeto con compatibilidad para la actualización de los atributos.
	 * @see			Object
	 * 
	 * @return void
	 */
	public void updateAttributes (ValueObjectBaseMisalix objetoDato){
		
		Class dataObjetoIdentity;
		Field[] dataObjetoFields;
		Hashtable hmObjetoDato;
		int j = 0;
		Field actualField;
		String fieldName;
		
		dataObjetoIdentity = this.getClass();
		dataObjetoFields = dataObjetoIdentity.getDeclaredFields();
		// objetoDato must not be null, since it is read before the type check.
		hmObjetoDato = objetoDato.toHashtable();
		
		// objetoDato must be this class or a subclass. Otherwise no field changes and only a
		// message is printed.
		if (dataObjetoIdentity.isInstance(objetoDato)){
			while(j<dataObjetoFields.length) {
				actualField = dataObjetoFields[j];
				
				//Permitirá acceso a los valores de los atributos
				actualField.setAccessible(true);
				fieldName = actualField.getName();

	
				// Only fields declared by this class are copied, not inherited ones. A field that
				// is null in the source is absent from its hashtable, so the target keeps its
				// current value.
				try {
					//Se pretende establecer el valor de los atributos del objeto con los valores de la hashtable correspondientes
					if (hmObjetoDato.containsKey(fieldName))
						actualField.set(this, hmObjetoDato.get(fieldName));
				}
		        catch (Exception e) {
		        	System.out.println("Mo se ha encontrado la clave "+ fieldName +" para establecer el valor, exception: "+e.getMessage());
		        }
				j++;
			}
		}
		else
			System.out.println("No se ha podido cambiar la identidad de la clase "+ dataObjetoIdentity.getName() + " por la de " +objetoDato.getClass().getName()+ ",  YA QUE NO SON DEL MISMO TIPO");
		
	}

	/*	============================================================================
	*	============================================================================
	*	======>> RUTINAS Y FUNCIONES AUXILIARES DE CONVERSIÓN A XML <<==============
	*	============================================================================
	*	============================================================================
	*/
	private String labelBeginning (String texto)
	{
		return "<" + texto + ">";
	}
	
	private String labelEnding (String texto)
	{
		return "</" + texto + ">";
	}
	
	/**
	 * Método que retorna un objeto Hashtable con los valores de los atributos del objeto 
	 * incluidos dentro.
	 * 
	 * @see			Hashtable
	 * @return Hashtable hs.
	 */
	public Hashtable toHashtable() {
		
		// Hashtable rejects null values, so put throws for a null field. The empty catch then
		// leaves that name out of the result.
		Hashtable hs = new Hashtable();
		
		Class accesoClase = this.getClass();
		Field[] field = accesoClase.getDeclaredFields();
		
		Field actualField;
		String actualName;
   	
		if (field.length > 0) {
			Object actualObject;
			int i = 0;
			while (i < field.length) {
				actualField = field[i];
				actualField.setAccessible(true);
				actualName = actualField.getName();
				
				
				try {
					actualObject = actualField.get(this);
					
					hs.put(actualName, actualObject);
				}
		        catch (Exception e) {
		        }
				i++;
			}
			return hs;
		}
		return hs;
	}

	/**
	 * Método que retorna un objeto Map con los valores de los atributos del objeto incluidos dentro.
	 * 
	 * @see			Map
	 * @return Map hs.
	 */
	public Map toMap() {
		
		// Values are stored as their toString text. A null field throws there and is omitted, so
		// the map never holds nulls.
		Map hs = new Hashtable();
		
		Class accesoClase = this.getClass();
		Field[] field = accesoClase.getDeclaredFields();
		
		Field actualField;
		String actualName;
   	
		if (field.length > 0) {
			Object actualObject;
			String strObjectValue = "";
			int i = 0;
			while (i < field.length) {
				actualField = field[i];
				actualField.setAccessible(true);
				actualName = actualField.getName();
				
				
				try {
					actualObject = actualField.get(this);
					
					strObjectValue = actualObject.toString();
					
					hs.put(actualName, strObjectValue);
				}
		        catch (Exception e) {
		        }
				i++;
			}
			return hs;
		}
		return hs;
	}

	/**
	 * Método que retorna los atributos del objeto con sus valores en forma de texto.
	 * @return		String salida.
	 */
	public String toString() {
		
		StringBuffer salida = new StringBuffer();
		
		Class accesoClase = this.getClass();
		Field[] field = accesoClase.getDeclaredFields();
		
		Field actualField;
		String actualName;
   	
		if (field.length > 0) {
			Object actualObject;
			int i = 0;
			while (i < field.length) {
				actualField = field[i];
				actualField.setAccessible(true);
				actualName = actualField.getName();
				// The name and arrow are appended before the value is read. With a=1 and b=null
				// the result is "a--> 1, b--> ".
				salida.append(actualName);
				salida.append("--> ");
				
				
				try {
					actualObject = actualField.get(this);
					
					salida.append(actualObject.toString());
					salida.append(", ");
				}
		        catch (Exception e) {
		        }
				i++;
			}
		}
		
		
		
		return salida.toString();
		
	}

	/**
	 * Método que retorna la representación XML del objeto y de sus superclases.
	 * @return		String xml.
	 */
	public String toXML() {
		// Starts at the runtime class with no indentation.
		return toXML(this.getClass(), 0);
	}

	/**
	 * Método que genera el XML de los atributos declarados en la clase indicada
	 * y, de forma recursiva, en sus superclases.
	 * @param		classInstance.
	 * @param		identationLevel.
	 * @return		String buffer.toString().
	 */
	private String toXML(Class classInstance, int identationLevel) {

		StringBuffer buffer = new StringBuffer();
		Field[] field = classInstance.getDeclaredFields();

		String lSep = System.getProperty("line.separator");

		String outerIdentation = "";
		String innerIdentation = "";

		// Outer indent is level times four spaces and inner is one step more. Level 0 gives "" and
		// four spaces; level 1 gives four and eight.
		int i = 0;
		while (i < identationLevel) {
			outerIdentation += IDENTATION_STRING;
			i++;
		}

		i = 0;
		while (i < identationLevel + 1) {
			innerIdentation += IDENTATION_STRING;
			i++;
		}

		buffer.append(outerIdentation).append(labelBeginning("class name=\"" + classInstance.getName() + "\"")).append(lSep);
		i = 0;
		while (i < field.length) {
			String fName = field[i].getName();
			String tName = field[i].getType().getName();

			buffer.append(innerIdentation).append(labelBeginning("field name=\"" + fName + "\" type=\"" + tName + "\""));
			String value;
			try {
				field[i].setAccessible(true);
				// Reading through this works at every level, because this is an instance of each
				// ancestor class.
				Object obj = field[i].get(this);
				// Null values print as the literal text <null>.
				value = obj != null ? obj.toString() : "<null>";
			}
			catch (Exception ex) {
				value = "<exception>";
			}
			buffer.append(value).append(labelEnding("field")).append(lSep);

			i++;
		}

		// Each ancestor is nested one level deeper inside the child's class element. Recursion
		// ends after Object, whose superclass is null.
		Class superClass = classInstance.getSuperclass();
		if (superClass != null)
		buffer.append(toXML(superClass, identationLevel + 1));
		
		buffer.append(outerIdentation).append(labelEnding("class")).append(lSep);

		return buffer.toString();
	}

	/**
	 * Método que retorna la representación JDOM del objeto.
	 * 
	 * @return Element
	 */
	public abstract org.jdom.Element toJDOM();
	
	/**
	 * Builds a child element holding the given text, for use by toJDOM implementations.
	 */
	protected org.jdom.Element insertField(String name, String text) {
        org.jdom.Element field = new org.jdom.Element(name);
        field.setText(text);
        return field;
    }
	
}
